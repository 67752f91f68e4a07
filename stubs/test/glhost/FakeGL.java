// Stand-in for the GL driver (a device that cannot be had here). It keeps what the app reads back:
// the modelview and projection matrix stacks and distinct texture names. Every other call does
// nothing.
package glhost;

import android.opengl.Matrix;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class FakeGL {
	private final ArrayDeque<float[]> modelview = stack();
	private final ArrayDeque<float[]> projection = stack();
	private ArrayDeque<float[]> current = modelview;
	private int lastTexture = 0;

	private static ArrayDeque<float[]> stack() {
		ArrayDeque<float[]> s = new ArrayDeque<float[]>();
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		s.push(m);
		return s;
	}

	public static GL11 create() {
		final FakeGL gl = new FakeGL();
		return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
				(proxy, method, args) -> gl.call(method.getName(), args, method.getReturnType()));
	}

	private void multiply(float[] m, int offset) {
		float[] result = new float[16];
		Matrix.multiplyMM(result, 0, current.peek(), 0, m, offset);
		System.arraycopy(result, 0, current.peek(), 0, 16);
	}

	private Object call(String name, Object[] args, Class<?> returns) {
		float[] top = current.peek();
		switch (name) {
		case "glMatrixMode":
			current = ((Integer) args[0] == GL10.GL_PROJECTION) ? projection : modelview;
			break;
		case "glLoadIdentity":
			Matrix.setIdentityM(top, 0);
			break;
		case "glLoadMatrixf":
			System.arraycopy((float[]) args[0], (Integer) args[1], top, 0, 16);
			break;
		case "glMultMatrixf":
			multiply((float[]) args[0], (Integer) args[1]);
			break;
		case "glOrthof": {
			float[] m = new float[16];
			Matrix.orthoM(m, 0, (Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3], (Float) args[4], (Float) args[5]);
			multiply(m, 0);
			break;
		}
		case "glTranslatef":
			Matrix.translateM(top, 0, (Float) args[0], (Float) args[1], (Float) args[2]);
			break;
		case "glRotatef":
			Matrix.rotateM(top, 0, (Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3]);
			break;
		case "glScalef":
			Matrix.scaleM(top, 0, (Float) args[0], (Float) args[1], (Float) args[2]);
			break;
		case "glPushMatrix":
			current.push(top.clone());
			break;
		// A real driver refuses to pop the last matrix and flags a stack underflow; here the deque
		// is emptied.
		case "glPopMatrix":
			current.pop();
			break;
		case "glGetFloatv": {
			int which = (Integer) args[0];
			float[] source = which == GL11.GL_MODELVIEW_MATRIX ? modelview.peek() : which == GL11.GL_PROJECTION_MATRIX ? projection.peek() : null;
			if (source != null)
				System.arraycopy(source, 0, (float[]) args[1], (Integer) args[2], 16);
			break;
		}
		case "glGenTextures":
			for (int i = 0; i < (Integer) args[0]; i++)
				((int[]) args[1])[(Integer) args[2] + i] = ++lastTexture;
			break;
		default:
			break;
		}
		// Queries that are not handled above answer false, 0 or null here, whereas a real driver
		// reports the actual state.
		if (returns == boolean.class)
			return false;
		if (returns == int.class)
			return 0;
		return null;
	}
}
