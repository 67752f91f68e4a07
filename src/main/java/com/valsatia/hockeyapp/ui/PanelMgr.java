/*
 * Keeps an ordered list of top-level panels, each of which may hold its own child panels. It
 * applies limit and snap passes over every tree and finds touched panels, and it draws each tree
 * with fixed-function OpenGL. While drawing, it also records each panel's bounding box. Before
 * `render` can draw anything, `setCamera` must have been called. `render` computes the inverse of
 * the camera's model-view once, and `renderPanel` then uses that inverse to express each panel's
 * box independently of the camera.
 */
package com.valsatia.hockeyapp.ui;

import android.opengl.Matrix;

import com.valsatia.hockeyapp.core.Camera;
import com.valsatia.hockeyapp.core.XYZ;
import com.valsatia.hockeyapp.rink.ActorPanel;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

public class PanelMgr {
	/**
	 * Created lazily by the first `addPanel`, so `getPanels` returns null until a panel has been
	 * added.
	 */
	private ArrayList<Panel> children = null;
	private Camera cam = null;
	private GL11 gl = null;
	
	/**
	 * Inverse of the camera model-view, refreshed at the start of each `render`; `renderPanel`
	 * relies on it being current.
	 */
	private float[] mviMat;

	public PanelMgr (GL11 gl_in) {
		gl=gl_in;
		mviMat = new float[16];
	}
	public void addPanel(Panel p) {
		// Duplicates are ignored, so a panel appears at most once and is drawn once per frame.
		if(children == null) children = new ArrayList<Panel>();
		if(children.contains(p)) return;
		children.add(p);
	}
	
	public Panel getPanelByUUID(String uuidSearch)
	{
		Panel tp;
		for(int i=0;children!=null && i<children.size();i++)
		{
			tp = children.get(i);
			// The identity test lets a null search match a panel whose UUID is null; otherwise
			// `equals` compares the text.
			if(tp.getUUID() == uuidSearch || (uuidSearch != null && uuidSearch.equals(tp.getUUID()))) return tp;
		}
		return null;
	}
	
	public void doLimits() {
		if(children == null) return;
		for(int i=0;i<children.size();i++) {
			doLimits(children.get(i));
		}
	}
	
	/**
	 * Post-order traversal: every child is limited before its parent's `moveLimit` runs.
	 */
	public void doLimits(Panel p) {
		if(p.getChildren() != null) {
			for(int i=0;i<p.getChildren().size();i++) {
				doLimits(p.getChildren().get(i));
			}
		}
		p.moveLimit();
	}
	
	public void doSnap(float lus) {
		if(children == null) return;
		for(int i=0;i<children.size();i++) {
			doSnap(children.get(i), lus);
		}
	}
	
	/**
	 * Same post-order as `doLimits`, passing `lus` unchanged to every panel.
	 */
	public void doSnap(Panel p, float lus) {
		if(p.getChildren() != null) {
			for(int i=0;i<p.getChildren().size();i++) {
				doSnap(p.getChildren().get(i), lus);
			}
		}
		p.doSnap(lus);
	}	
	
	public Camera getCamera() {
		return cam;
	}
	
	public Panel getPanelAt(XYZ touchPos) {
		if(children == null || children.size() == 0) return null;
		Panel childTouch;
		// Top-level panels are asked in list order, and the first non-null hit is returned, even
		// if a later panel is drawn over it.
		for(int i=0;i<children.size();i++)
		{
			childTouch = children.get(i).getPanelAt(touchPos);
			if(childTouch != null) return childTouch;
		}
		return null;
	}
	
	public void removePanel(Panel p) {
		if(children != null && children.contains(p)) children.remove(p);
	}
	
	public void render() {
		if(children == null) 
		{
			return;
		}
		if(getCamera() == null) {
			return;
		}
		// Skipped when there are no panels or no camera, in which case nothing is drawn and no
		// bounds are updated.
		Matrix.invertM(mviMat, 0, getCamera().getModelView(), 0);
		for(int i=0;i<children.size();i++)
		{
			renderPanel(children.get(i));
		}
	}
		
	public void renderPanel(Panel p_in) {
		XYZ position = p_in.getPosition();
		XYZ rotation = p_in.getRotation();
		XYZ scale = p_in.getScale();
		boolean doScale, doPos, doRot;
		// Each transform is pushed only when it differs from identity, and each push is matched by
		// a pop guarded by the same flag.
		doScale = !((scale.x == 1.0f) && (scale.y == 1.0f) && (scale.z == 1.0f));
		doPos = !((position.x == 0.0f) && (position.y == 0.0f) && (position.z == 0.0f));
		doRot = !((rotation.x == 0.0f) && (rotation.y == 0.0f) && (rotation.z == 0.0f));
		if(doRot) {
			gl.glPushMatrix();
			gl.glRotatef(p_in.getRotation().x, 1.f, 0.f, 0.f);
			gl.glRotatef(p_in.getRotation().y, 0.f, 1.f, 0.f);
			gl.glRotatef(p_in.getRotation().z, 0.f, 0.f, 1.f);
		}
		// Translation is issued after rotation, so it moves the panel along the already rotated
		// axes.
		if(doPos) {
			gl.glPushMatrix();
			gl.glTranslatef(position.x, position.y, position.z);
		}
		if(doScale) {
			gl.glPushMatrix();
			gl.glScalef(scale.x, scale.y, scale.z);
		}
		if(p_in.hasAlphaBlend()) {
			gl.glEnable(GL11.GL_BLEND);
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
		p_in.render(gl);
		// Reads back the full model-view after the panel's transforms, so the points below can be
		// placed in space.
		float[] mvMat=new float[16];
		gl.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, mvMat, 0);
		XYZ bbMin=null, bbMax=null;
		float[] pvm = new float[4];
		float[] pv = new float[4];
		int i;
		if(p_in.vboPoints != null) {
			// The buffer holds packed x,y,z triples; each point gets w=1, goes through the current
			// model-view and then the inverted camera, and is folded into a min/max box.
			for(i=0;i<p_in.vboPoints.limit()/3;i++)
			{
				p_in.vboPoints.position(i*3);
				p_in.vboPoints.get(pv,0,3);
				pv[3] =1.f;
				Matrix.multiplyMV(pvm, 0, mvMat, 0, pv, 0);
				Matrix.multiplyMV(pvm, 0, mviMat, 0, pvm, 0);
				if((bbMin == null) && (bbMax == null)) {
					bbMin = new XYZ(pvm[0], pvm[1], pvm[2]);
					bbMax = new XYZ(pvm[0], pvm[1], pvm[2]);
				} else {
					bbMin.x = (bbMin.x < pvm[0]) ? bbMin.x : pvm[0];
					bbMin.y = (bbMin.y < pvm[1]) ? bbMin.y : pvm[1];
					bbMin.z = (bbMin.z < pvm[2]) ? bbMin.z : pvm[2];
					bbMax.x = (bbMax.x > pvm[0]) ? bbMax.x : pvm[0];
					bbMax.y = (bbMax.y > pvm[1]) ? bbMax.y : pvm[1];
					bbMax.z = (bbMax.z > pvm[2]) ? bbMax.z : pvm[2];
				}
			}
			// Rewinds the buffer so later readers start from its beginning.
			p_in.vboPoints.position(0);
			p_in.setBounds(bbMin, bbMax);
		} else {
			// A panel with no point buffer gets no bounds and is marked inactive.
			p_in.setActive(false);
		}
		// Scale is popped before the children are drawn, so children inherit the parent's rotation
		// and translation but not its scale.
		if(doScale) {
			gl.glPopMatrix();
		}
		// Blending is reset before the children are drawn; a child needs its own alpha flag to
		// blend.
		if(p_in.hasAlphaBlend()) {
			gl.glDisable(GL11.GL_BLEND);
			gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ZERO);
		}
		ArrayList<Panel> childlist = p_in.getChildren();
		if((childlist != null) && (p_in.isChildrenVisible())) {
			for(i=0;i<childlist.size();i++) {
				renderPanel(childlist.get(i));
			}
		}
		if(doPos) {
			gl.glPopMatrix();
		}
		if(doRot) {
			gl.glPopMatrix();
		}
	}
	
	public void setCamera(Camera cam_in) {
		cam = cam_in;
	}
	
	/**
	 * Moving the panel to the end of the list makes `render` draw it after the other top-level
	 * panels.
	 */
	public void bringToFront(ActorPanel ap) {
		removePanel(ap);
		addPanel(ap);
	}
	public ArrayList<Panel> getPanels() {
		return children;
	}
}
