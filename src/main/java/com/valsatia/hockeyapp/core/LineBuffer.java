package com.valsatia.hockeyapp.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * A LineBuffer can be used for rendering very long connected polylines in linear time.
 * 
 *
 */
public class LineBuffer 
{   
    /** Render the buffer using the registered color.
     * @param gl The openGL interface variable.
     * @param numPoints The number of points in the buffer.
     * 
     */
    public void render(GL11 gl, int numPoints) 
    {
            if(bufferPoints == null) return;
            
            gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
            // Three floats per vertex, tightly packed (stride 0).
            gl.glVertexPointer(3, GL11.GL_FLOAT, 0, bufferPoints);
            
            gl.glEnable(GL11.GL_COLOR_MATERIAL);
            gl.glColor4f(color.r, color.g, color.b, color.a);
            gl.glDisable(GL11.GL_TEXTURE_2D);
            
            // Dashed mode draws independent pairs of points, so it starts on an even point. The
            // points before offsetStart are skipped.
            int first = dashed ? offsetStart - offsetStart % 2 : offsetStart;
            gl.glDrawArrays(dashed ? GL11.GL_LINES : GL11.GL_LINE_STRIP, first, numPoints - first);
            gl.glDisableClientState(GL11.GL_VERTEX_ARRAY);
        }
        

        public void render(GL11 gl) {
            if(bufferPoints == null) return;
            // The count is derived as capacity/3, one vertex per xyz triple.
            int numPoints = bufferPoints.capacity()/3;
            render(gl, numPoints);
        }
        public  void regenerate() 
        {
            if(floatPoints != null) {
                // Four bytes per float. Direct native-order storage is what GL reads vertex arrays
                // from.
                ByteBuffer vbb_pt = ByteBuffer.allocateDirect(floatPoints.length*4);
                vbb_pt.order(ByteOrder.nativeOrder());
                bufferPoints = vbb_pt.asFloatBuffer();
                bufferPoints.put(floatPoints);

                // The position is rewound so GL reads from the first vertex.
                bufferPoints.position(0);
            }
        }
 
        public void setFloatPoints(float floatPoints[]) {
            this.floatPoints = floatPoints;
        }
        
        public float[] getFloatPoints() {
            return floatPoints;
        }   

        FloatBuffer getFloatBufferPoints() {
            return bufferPoints;
        }
        
       public void setBufferPoints(FloatBuffer fb) {
            bufferPoints = fb;
       }

       public FloatBuffer getBufferPoints() {
           return bufferPoints;
       }
        

        public void setColor(RGBA color) {
            this.color = color;
        }

        public RGBA getColor() {
            return color;
        }
        
        public void setDashed(boolean dashed) {
            this.dashed = dashed;
        }
        public boolean isDashed() {
            return dashed;
        }
        
        public void setPointTime(float pointTime[]) {
            this.pointTime = pointTime;
        }
        
        /** Set the starting time for the region of points that will be rendered.
         * This operation can be relatively expensive as the time must be searched for
         * in an increasingly sorted floating point array.
         * @param start_time
         */
        public void setTimeStart(float start_time) {
            if(pointTime == null) return;
            
            // The offset is reset first, so with no earlier time everything is shown.
            offsetStart = 0;
            
            // offsetStart becomes the last index whose time is before start_time.
            for(int i = 0; i < pointTime.length; i++){
                if(pointTime[i] < start_time) {
                    offsetStart = i;
                }
            }
        }
        
    public FloatBuffer getVboPoints() {
            return bufferPoints;
        }
    
    
    private boolean dashed;
    private RGBA color = new RGBA(0,0,0,1);

    private float floatPoints[];
    
    /** The number of values 0 through offsetStart-1 are omitted when rendering. This is used
     * to get a time offset.
     */
    private int offsetStart;
    
    private float pointTime[];
    private FloatBuffer bufferPoints;
}
