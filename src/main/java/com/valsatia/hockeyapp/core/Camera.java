package com.valsatia.hockeyapp.core;

import android.opengl.GLU;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL11;

/** A Camera describes the view of a 3D scene or a 2D orthographic view. 
 *  It contains the parameters to both setup GL as well as aid in unprojecting coordinates for picking purposes.
 *
 */
public class Camera {
    /** Perspective camera constructor. */
	public Camera(int width_in, int height_in, float fov_in, float nearclip_in, float farclip_in)
	{
		nearclip = nearclip_in;
		farclip = farclip_in;
		eyePos = new XYZ(0,0,1);
		targetPos = new XYZ(0,0,0);
		ortho = false;
		width = width_in;
		height = height_in;
		fov = fov_in;
		
		// Only this constructor calls setDimensions, so only a perspective camera gets its aspect
		// from width/height here. The orthographic constructor leaves viewAspect at its default of
		// 1.
		setDimensions(width_in, height_in);
		
	}
	
	/**
	 * Orthogonal camera constructor.
	 * @param width_in The width of the view.
	 * @param height_in The height of the view.
	 * @param left_in The left edge of the view in model units.
	 * @param right_in The right edge of the view in model units.
	 * @param bottom_in The bottom edge of the view in model units.
	 * @param top_in     The top edge of the view in model units.
	 * @param nearclip_in The near clip plane. 
	 * @param farclip_in The far clip plane.
	 */
	public Camera(int width_in, int height_in, float left_in, float right_in, float bottom_in, float top_in, float nearclip_in, float farclip_in)
	{
		left   = left_in;
		right  = right_in;
		bottom = bottom_in;
		top    = top_in;
		nearclip = nearclip_in;
		farclip = farclip_in;
		eyePos = new XYZ(0,0,1);
		targetPos = new XYZ(0,0,0);
		width = width_in;
		height = height_in;
		ortho = true;
	}
	
	/** This calculates a perspective projection matrix from a FOV instead of GL's front plane (i.e. more like the way a camera
	 * really works).
	 * @param fovy The vertical (FOV) angle in degrees.
	 * @param aspect The aspect ratio.
	 * @param near The near clip plane.
	 * @param far The far clip plane.
	 * @param targetMat The target matrix that will be modified/set.
	 */
	public void calcProjection(float fovy, float aspect, float near, float far, float[] targetMat)
	{
		// Half the vertical FOV, in radians, through tan. For example, fovy = 90 gives tan(45°) =
		// 1.
		float f = (float) Math.tan(Math.PI*(fovy)/360.0);
		
		// The horizontal extent scales with the aspect ratio, so x is divided by f*aspect while y
		// is divided by f alone.
		float ryn = f*aspect;
		
		// The array is filled in OpenGL column-major order: indices 0-3 are the first column and
		// 12-15 the last.
		targetMat[0] = 1.0f/ryn;
		targetMat[1] = 0.0f;
		targetMat[2] = 0.0f;
		targetMat[3] = 0.0f;
		
		targetMat[4] = 0.0f;
		targetMat[5] = 1.0f/f;
		targetMat[6] = 0.0f;
		targetMat[7] = 0.0f;
		
		targetMat[8] = 0.0f;
		targetMat[9] = 0.0f;
		// This maps eye depth into clip space. With near = 1 and far = 100 this gives -101/99 ≈
		// -1.0202, and index 14 becomes -200/99 ≈ -2.0202. far == near divides by zero.
		targetMat[10] = -(far+near)/(far-near);
		// This puts -z_eye into w, so the later divide by w produces the perspective
		// foreshortening.
		targetMat[11] = -1.0f;
		
		targetMat[12] = 0.0f;
		targetMat[13] = 0.0f;
		targetMat[14] = -2.0f*far*near/(far-near);
		targetMat[15] = 0.0f;
	}


    /**  This function unprojects a 2D window coordinate to the corresponding 3D model coordinate. This function is used for panning the canvas and panning 
     * object groups. The window point is represented in homogeneous coordinates (i.e. in XYZW)
     * and transformed by the inverse of the combined projection and modelview matrices.
     * @param winx The window coordinate in screen pixels, left edge = 0.
     * @param winy The window coordinate in screen pixels, bottom edge = size_y.
     * @param winz The model Z value in model coordinates.
     * @return The model coordinate or <i>NULL</i> if the point does not map to a valid model coordinate.
     */
    public XYZ unProject(float winx, float winy, float winz)
    {
            float []ssPos = new float[4];
        // Pixel x maps to normalized device coordinates: winx = 0 gives -1 and winx = width gives
        // +1.
        ssPos[0] = 2.0f*winx/width - 1;
        // The y axis is flipped: winy = 0 gives +1 and winy = height gives -1.
        ssPos[1] = 2.0f*(height-winy)/height - 1;
        // Model z is mapped linearly onto 0..1 between the clip planes: winz = nearclip gives 0
        // and winz = farclip gives 1.
        ssPos[2] = (winz - nearclip)/(farclip - nearclip);
        ssPos[3] = 1;

        float []invp = new float[4];
        
        float []imvpMat = new float[16];
        float []mvpMat = new float[16];
        
        // This uses the pMat and mvMat captured by the last use() call. Results follow those
        // matrices, not camera changes made since then.
        Matrix.multiplyMM(mvpMat, 0, pMat, 0, mvMat, 0);
        Matrix.invertM(imvpMat, 0, mvpMat, 0);
                
        Matrix.multiplyMV(invp, 0, imvpMat, 0, ssPos, 0);

        /* w = 0 means the point cannot be mapped, so we cannot divide by w. */
        XYZ mProj = null;
        // The comparison is exact, so a w that is tiny but nonzero still divides and can give very
        // large coordinates.
        if(invp[3] == 0) return mProj; /* invalid return. No valid mapping to a real point exists */
        invp[0] /= invp[3]; 
        invp[1] /= invp[3]; 
        invp[2] /= invp[3]; 
        /* apex of the ray that intersects the model Z plane */
        mProj = new XYZ(invp[0], invp[1], invp[2]);
        return mProj;
    }
    
    /** Get the intersection between the Z = 0 plane and a line of sight vector from the FOV apex and touching
     * the screen at the x,y coordinate. The plane arguments are currently not used.
     * @param planeNormal A normal vector for the plane.
     * @param planeCoord A point on the plane.
     * @param x The x screen-coordinate (left edge = 0) where to shoot a ray.
     * @param y The y screen-coordinate (bottom edge = size_y) where to shoot a ray.
     * @return The XYZ point representing the intersection of the 3D plane and the ray or <b>NULL</b> if they do not intersect.
     */
	public XYZ getPlaneIntersect(XYZ planeNormal, XYZ planeCoord, float x, float y)
	{
		// The ray is unprojected at a fixed model depth of 100 and then intersected with the Z = 0
		// plane.
		XYZ mProj = unProject(x, y, 100);

		if(!ortho)
		{
			// XXX: real math is missing here...
			mProj = XYZ.linePlaneIntersect(new XYZ(0,0,1), new XYZ(0,0,0), eyePos, mProj);
			if(mProj == null)
			{
				mProj = null;
			}
			else
			{
				mProj = XYZ.linePlaneIntersect(new XYZ(0,0,1), new XYZ(0,0,0), eyePos, mProj);
			}
		}
		else
		{
			mProj = unProject(x, y,100);
			mProj.z = 0;
		}
		return mProj;
	}
	

	/** This function sets up the ModelView and projection matrices so that the camera can then be used for rendering a view with the provided GL context.
	 * @param gl The open-GL interface object.
     */
	public void use(GL11 gl)
	{		
		gl.glMatrixMode(GL11.GL_PROJECTION);
		gl.glLoadIdentity();
		
		if(ortho)
		{
			gl.glOrthof(left, right, bottom, top, nearclip, farclip);
			// GL's orthographic matrix is read back into pMat so that unProject inverts the same
			// projection GL renders with.
			gl.glGetFloatv(GL11.GL_PROJECTION_MATRIX, pMat, 0);
		}
		else
		{
			calcProjection(fov, getViewAspect(), nearclip, farclip, pMat);
			// The matrix is computed by calcProjection and loaded directly, so pMat and GL stay
			// identical.
			gl.glLoadMatrixf(pMat, 0);
		}

		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();
                if(ortho) {
                    // In orthographic mode the view is only translated by the eye position, and
                    // targetPos has no effect.
                    gl.glTranslatef(-eyePos.x, -eyePos.y, -eyePos.z);
                } else {
                    GLU.gluLookAt(gl, eyePos.x, eyePos.y, eyePos.z, 
                    targetPos.x, targetPos.y, targetPos.z, 0.0f, 1.0f, 0.0f);
                }
		// The resulting modelview is kept for unProject and getModelView.
		gl.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, mvMat, 0);
	}

	/** Get the modelview matrix so that this information can be used external for example, to do custom mapping, or for sharing
	 * the same camera with a similar renderable space.
	 * @return The naked float array. Do not modify this matrix.
	 */
	public float[] getModelView() {
            // This returns the internal array itself, which the next use() overwrites in place.
            return mvMat;
        }

	
	/** Get the projection matrix so that this information can be used external for example, to do custom mapping, or for sharing
	 * the same camera with a similar renderable space.
	 * @return The naked float array. Do not modify this matrix.
	 */
	public float[] getProjection() {
            return pMat;
        }

        public void setDimensions(int width_in, int height_in){
		width = width_in;
		height = height_in;
		// Float division: a height of 0 yields an infinite or NaN aspect rather than an exception.
		this.setViewAspect(((float)width)/((float)height));
        }

	/** Set the orthogonal view dimensions in model-coordinates and the view size. 
	 * @param width_in
	 * @param height_in
	 * @param left_in
	 * @param right_in
	 * @param bottom_in
	 * @param top_in
	 */
	public void setDimensions(int width_in, int height_in, float left_in, float right_in, float bottom_in, float top_in)
	{
		left   = left_in;
		right  = right_in;
		bottom = bottom_in;
		top    = top_in;
		// Delegating here keeps viewAspect in step with the new pixel size.
		setDimensions(width_in, height_in);
	}

	/** Sets the aspect ratio of the view (i.e. width/height).
	 * @param viewAspect the viewAspect to set
	 */
	public void setViewAspect(float viewAspect) {
		this.viewAspect = viewAspect;
	}

	/** Gets the aspect ratio of the view (i.e. width/height).
	 * @return the viewAspect
	 */
	public float getViewAspect() {
		return viewAspect;
	}

	/** Sets the FOV for a perspective projection. This funciton is used whenever the orthogonal flag is cleared
	 * by the constructor. 
	 * @param fov_in the fov to set
	 */
	public void setFOV(float fov_in) {
		this.fov = fov_in;
	}

	/** Gets the FOV for a perspective projection. 
	 * @return the fov
	 */
	public float getFOV() {
		return fov;
	}

	/** Register the eye position and the target position. 
	 * @param eye The eye position.
	 * @param target The target position.
	 */
	public void lookAt(XYZ eye, XYZ target)
	{
		// The references are stored, not copied. The moveEye, moveTarget and set* methods then
		// mutate the caller's objects.
		eyePos = eye;
		targetPos = target;
	}
	
	/**
	 * Retrieves the eye pos.
	 * @return the eyePos
	 */
	public XYZ getEye() {
		return eyePos;
	}
	
	/** Moves the eye position a relative amount by adding the vector values specified to the value provided.
	 * @param eye_in The relative eye movement amount. 
	 */
	public void moveEye(XYZ eye_in)
	{
		// This mutates the XYZ in place, so any holder of the object passed to lookAt sees the
		// change.
		eyePos.x += eye_in.x;
		eyePos.y += eye_in.y;
		eyePos.z += eye_in.z;
	}
	
	/** Moves the eye position to the location specified.
	 * @param eye_in The XYZ position to move the eye. 
	 */
	public void moveEyeTo(XYZ eye_in)
	{
		eyePos.x = eye_in.x;
		eyePos.y = eye_in.y;
		eyePos.z = eye_in.z;
	}
	
	/** Moves the eye position a relative amount by adding the vector values specified to the value provided.
	 * @param xmv The relative eye movement amount in the X direction.
	 * @param ymv The relative eye movement amount in the Y direction.
	 */
	public void moveEye(float xmv, float ymv)
	{
		eyePos.x += xmv;
		eyePos.y += ymv;
	}
	
	/** Moves the eye position to the X and Y location specified.
	 * @param xmv The new eye X position.
	 * @param ymv The new eye Y position.
	 */
	public void moveEyeTo(float xmv, float ymv)
	{
		eyePos.x = xmv;
		eyePos.y = ymv;
	}

	/**
	 * Retrieves the eye position x location.
	 * @return the eyePos x
	 */
	public float getEyeX() {
		return eyePos.x;
	}

	/**
	 * Retrieves the eye position y location.
	 * @return the eyePos y
	 */
	public float getEyeY() {
		return eyePos.y;
	}

	
	/**
	 * Retrieves the eye position z location.
	 * @return the eyePos z
	 */
	public float getEyeZ() {
		return eyePos.z;
	}
	
	/**
	 * Sets the eye position x location.
	 * @param eyex the eye position x
	 */
	public void setEyeX(float eyex) {
		eyePos.x = eyex;
	}
	
	/**
	 * Sets the eye position y location.
	 * @param eyey the eye position y
	 */
	public void setEyeY(float eyey) {
		eyePos.y = eyey;
	}
	
	/**
	 * Sets the eye position z location.
	 * @param eyez the eye position z
	 */
	public void setEyeZ(float eyez) {
		eyePos.z = eyez;
	}
	
	/**
	 * Retrieves the target position.
	 * @return the target position
	 */
	public XYZ getTarget() {
		return targetPos;
	}

	/** Moves the target position a relative amount by adding the vector values specified to the value provided.
	 * @param tofs The relative target movement amount. 
	 */
	public void moveTarget(XYZ tofs)
	{
		targetPos.x += tofs.x;
		targetPos.y += tofs.y;
		targetPos.z += tofs.z;
	}
	
	/** Moves the target position to the position specified.
	 * @param tpos The new target position.
	 */
	public void moveTargetTo(XYZ tpos)
	{
		targetPos.x = tpos.x;
		targetPos.y = tpos.y;
		targetPos.z = tpos.z;
	}
	
	/**
	 * Retrieves the target position x location.
	 * @return the target x
	 */
	public float getTargetX() {
		return targetPos.x;
	}

	/**
	 * Retrieves the target position y location.
	 * @return the targetPos y
	 */
	public float getTargetY() {
		return targetPos.y;
	}

	
	/**
	 * Retrieves the target position z location.
	 * @return the targetPos z
	 */
	public float getTargetZ() {
		return targetPos.z;
	}
	
	/**
	 * Sets the target position x location.
	 * @param xpos the target position x
	 */
	public void setTargetX(float xpos) {
		targetPos.x = xpos;
	}
	
	/**
	 * Sets the target position y location.
	 * @param ypos the target position y
	 */
	public void setTargetY(float ypos) {
		targetPos.y = ypos;
	}
	
	/**
	 * Sets the target position z location.
	 * @param zpos the target position z
	 */
	public void setTargetZ(float zpos) {
		targetPos.z = zpos;
	}

	/**
	 * Set the eye position from the values of the provided eye position XYZ triplet.
	 * @param eyePos sets the eye position to the provided value.
	 */
	public void setEye(XYZ eyePos) {
		// The values are copied into the existing eyePos instance instead of replacing the
		// reference.
		this.eyePos.x = eyePos.x;
		this.eyePos.y = eyePos.y;
		this.eyePos.z = eyePos.z;
	}

	/** 
	 * Set the target position from the values of the provided target XYZ triplet.
	 * @param targetPos set the target position to the provided value.
	 */
	public void setTarget(XYZ targetPos) {
		this.targetPos.x = targetPos.x;
		this.targetPos.y = targetPos.y;
		this.targetPos.z = targetPos.z;
	}
	
	/** The aspect ratio of the view (i.e. <i>width</i>/<i>height</i>) */
	private float viewAspect = 1;
	
	/**The field of view for drawing square-pixel views*/
	private float fov = 60;
			
	/** The modelview matrix derived from the GL position and target position */
	private float []mvMat = new float [16];
	/** The projection matrix */
	private float []pMat = new float [16];
	
	/** The eye position */
	private XYZ   eyePos;

	/** The target position */ 
	private XYZ   targetPos;
	
	/** 
	 * The orthographic view parameters, the flag that determines if this view is to be orthogonal, and
	 * the width and height of the viewport.
	 */
	private float left, right, bottom, top, nearclip, farclip;
	private int width, height;
	private boolean ortho = false;
}
