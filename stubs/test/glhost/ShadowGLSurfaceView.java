// Stand-in for the GL host: under Robolectric a GLSurfaceView never calls its renderer, so this
// shadow does the GL thread's part on the main looper. Once the view is resumed it calls
// onSurfaceCreated, then onSurfaceChanged with the view's size once it has been laid out (and
// again when a hidden view is shown, as a new surface arrives), then onDrawFrame every 16 ms,
// while the view is shown; queued events run there too. onPause does nothing.
package glhost;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import javax.microedition.khronos.opengles.GL11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
	private static final long FRAME_MS = 16;

	@RealObject
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private final GL11 gl = FakeGL.create();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running, created, hasSurface;

	private final Runnable frame = new Runnable() {
		public void run() {
			if (view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
				if (!created) {
					renderer.onSurfaceCreated(gl, null);
					created = true;
				}
				if (!hasSurface) {
					renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
					hasSurface = true;
				}
				renderer.onDrawFrame(gl);
			} else {
				hasSurface = false;
			}
			handler.postDelayed(this, FRAME_MS);
		}
	};

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void onResume() {
		if (!running) {
			running = true;
			handler.postDelayed(frame, FRAME_MS);
		}
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		handler.post(r);
	}

	@Implementation
	protected void onPause() {
	}

	@Implementation
	protected void surfaceCreated(SurfaceHolder holder) {
	}

	@Implementation
	protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Implementation
	protected void surfaceDestroyed(SurfaceHolder holder) {
	}
}
