/*
 * Polyline that grows point by point into buckets of 32 xyz points, each bucket its own
 * LineBuffer, so earlier points are not copied while drawing. While unfrozen, render draws every
 * bucket, and the last bucket only up to its filled count. freeze copies all buckets into one
 * result buffer, which render then uses instead. Only that frozen result is saved by
 * serializeToXML, as space-separated x and y lists. unserializeFromXML rebuilds a line by feeding
 * the parsed points back through addPoint.
 */
package com.valsatia.hockeyapp.rink;

import com.valsatia.hockeyapp.core.LineBuffer;
import com.valsatia.hockeyapp.core.RGBA;
import com.valsatia.hockeyapp.core.XYZ;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

	public class DrawLine {
	    /**
	     * Points per bucket; each bucket's float array holds bucketSize * 3 values.
	     */
	    private static final int bucketSize=32;
	    /**
	     * Index of the bucket being filled, which always equals bucket.size() - 1.
	     */
	    private int bucketIndex=0;
	    /**
	     * Points written into the current bucket, from 0 to bucketSize.
	     */
	    private int bucketSubIndex=0;
	    private LineBuffer currentBuffer=null;
	    private ArrayList<LineBuffer> bucket;
	    /**
	     * Filled only by freeze; it holds no points before that.
	     */
	    private LineBuffer resultBuffer=new LineBuffer();
	    private boolean frozen=false;
	    private boolean dashed=false;
	    private RGBA lineColor;
	    
	    public DrawLine(RGBA lineColor_in) {
	       lineColor = lineColor_in;
	       bucket = new ArrayList<LineBuffer>();
	       newBuffer();
	       
	    }
	    
	    /**
	     * Allocates a full bucket array up front and appends it to bucket; the caller is
	     * responsible for updating bucketIndex.
	     */
	    private void newBuffer() {
	       currentBuffer = new LineBuffer();
	       currentBuffer.setColor(lineColor);
	       currentBuffer.setDashed(dashed);
	       currentBuffer.setFloatPoints(new float[bucketSize * 3]);
	       currentBuffer.regenerate();
	       currentBuffer.getBufferPoints().position(0);
	       bucket.add(currentBuffer);
	    }
	    
	    public void addPoint(XYZ pt) {
	       
	       // When the bucket is full, its last point (floats 93 to 95) is copied to slot 0 of a
	       // fresh bucket, so the two pieces join without a gap, and writing resumes at slot 1.
	       // Example: before the 33rd point is stored, the 32nd point is copied to slot 0 of
	       // bucket 1, and the 33rd point then lands in slot 1.
	       if (bucketSubIndex == bucketSize) {
	          /* copy over last element */
	          FloatBuffer buf = currentBuffer.getBufferPoints();
	            
	          currentBuffer.setColor(lineColor);
	          currentBuffer.setDashed(dashed);
	          newBuffer();
	          FloatBuffer nbuf=currentBuffer.getBufferPoints();
	          
	          buf.position(bucketSize * 3 - 3);
	          nbuf.position(0);   
	          nbuf.put(buf.get());
	          nbuf.put(buf.get());
	          nbuf.put(buf.get());          
	          nbuf.position(0);
	          buf.position(0);
	          
	          bucketSubIndex=1;
	          bucketIndex++;
	       }
	       
	       FloatBuffer buf = currentBuffer.getBufferPoints();
	       buf.position(bucketSubIndex*3);
	       buf.put(pt.x);
	       buf.put(pt.y);
	       buf.put(pt.z);	                     
	       // Each write leaves the buffer at position 0, the same state the other methods here
	       // leave buffers in.
	       buf.position(0);                      
	       bucketSubIndex++;      
	    }
	    
	    public void freeze() {
	       // The size counts every filled slot, including the joint points copied between buckets.
	       // Example: 40 added points give bucketIndex 1 and bucketSubIndex 9, so the result holds
	       // 32 + 9 = 41 points, or 123 floats.
	       resultBuffer.setFloatPoints(new float[(bucketIndex * bucketSize + bucketSubIndex) * 3]);
	       resultBuffer.setColor(lineColor);
	       resultBuffer.setDashed(dashed);
	       resultBuffer.regenerate();
	       
	       FloatBuffer buf = resultBuffer.getBufferPoints();
	       buf.position(0);
	       
	       for (int i=0;i<bucketIndex + 1;i++) {
	          LineBuffer lb = bucket.get(i);            
	          FloatBuffer bucketBuf = lb.getBufferPoints();
	          bucketBuf.position(0);
	          
	          // Full buckets are copied whole; the current bucket is copied only up to
	          // bucketSubIndex, since the rest of its array is unused.
	          if (lb==currentBuffer) {
	             for (int j=0;j<bucketSubIndex * 3;j++) {
	                float p = bucketBuf.get();
	                buf.put(p);
	             }             
	          }
	          else { 
	             buf.put(bucketBuf);
	          }
	          bucketBuf.position(0);
	       }
	       buf.position(0);
	       frozen=true;      
	    }    
	    
	    public boolean isFrozen() {
	       return frozen;
	    }
	    
	    /**
	     * Counts the duplicated joint points too, matching the size that freeze allocates.
	     */
	    public int getNumPoints() {
	       return (bucket.size() - 1) * bucketSize + bucketSubIndex;         
	    }
	   
	    public void render(GL11 es) {
	       LineBuffer lb;            
	       
	       // Lines are drawn 4 wide, and the width is set back to 1 afterwards.
	       es.glLineWidth(4f);
	       
	       if (frozen==true)
	       {
	          resultBuffer.render(es);
	       }
	       else {  
	    	   for (int i=0;i<bucketIndex + 1;i++) {
		          lb = bucket.get(i);
		          if (lb==currentBuffer) {
		             currentBuffer.render(es,bucketSubIndex);
		          }
		          else {
		             lb.render(es); 
		          }
	    	   }     
	       }
	       
	       es.glLineWidth(1f);
	    }
	    
	    /**
	     * Affects the current bucket, any later buckets and the frozen result. Buckets that were
	     * already closed keep the style they had.
	     */
	    public void setDashed(boolean dashed) {
	       this.dashed = dashed;
	       if (currentBuffer != null) {                    
	          currentBuffer.setDashed(dashed);
	       }      
	    }
	    
	    public boolean isDashed() {
	       return dashed;
	    }

		/**
		 * Writes the color as r,g,b (alpha is dropped) and the dashed flag, then the x and y lists
		 * with z omitted. Example: points (1,2,0) and (3,4,0) give x "1.0 3.0" and y "2.0 4.0".
		 * Nothing is written if resultBuffer has no point buffer.
		 */
		public void serializeToXML(XmlSerializer serializer) {
			
			FloatBuffer lb = resultBuffer.getBufferPoints();			
			if (lb!=null) {
				
				try {
					serializer.startTag("", "line");
					serializer.attribute("","color",lineColor.r + "," + lineColor.g + "," + lineColor.b);
					serializer.attribute("","dashed",dashed ? "true"  : "false");
					String xval = new String();					
					String yval = new String();
					
					lb.position(0);
					while(lb.hasRemaining())
			        {
						xval = xval.concat(Float.toString(lb.get()));
						yval = yval.concat(Float.toString(lb.get()));
						lb.get(); // throw away one			            
						if(lb.hasRemaining()) {
							xval = xval.concat(" ");
							yval = yval.concat(" ");							
						}
			        }
					lb.position(0);
					serializer.startTag("", "x");
					serializer.text(xval);
					serializer.endTag("","x");
					
					serializer.startTag("", "y");
					serializer.text(yval);
					serializer.endTag("","y");
					
					serializer.endTag("", "line");
				} catch (IOException e) {					
					throw new RuntimeException(e);
				}
			}
			
		}

		/**
		 * Expects the parser to be on the line start tag. A color without exactly three parts
		 * becomes opaque black, and a missing dashed attribute means solid. Both fields are
		 * assigned directly, so the bucket the constructor created keeps its old style; freeze
		 * applies the loaded values to the result.
		 */
		public void unserializeFromXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
			int eventType = xpp.getEventType();
			String xtext="";
			String ytext="";
			String colorText = xpp.getAttributeValue("", "color");
			String dashedText = xpp.getAttributeValue("", "dashed");
			
			if (colorText!=null) {
				String[] ct = colorText.split(",");
				if (ct.length==3) {
					lineColor = new RGBA(Float.parseFloat(ct[0]),Float.parseFloat(ct[1]),Float.parseFloat(ct[2]),1.0f);
				}
				else {
					lineColor = new RGBA(0,0,0,1.0f);
				}
			}
			
			if (dashedText!=null) {
				dashed = dashedText.equals("true") ? true : false;
			}
			else {
				dashed = false;
			}
			
             // Concatenates the text of the x and y children until the line end tag or the
             // document end; other tags are skipped.
             while (eventType != XmlPullParser.END_DOCUMENT) {
                
                if(eventType == XmlPullParser.START_TAG) {
                   if (xpp.getName().equals("x")) {
                      eventType = xpp.next();                      
                      if (eventType == XmlPullParser.TEXT) {
                         xtext = xtext.concat(xpp.getText());
                      }
                   } 
                   else if (xpp.getName().equals("y")) {
                      eventType = xpp.next();                      
                      if (eventType == XmlPullParser.TEXT) {
                         ytext = ytext.concat(xpp.getText());
                      }
                   }
                   else { 
                	   eventType = xpp.next();
                   }                   
                }
                else { 
             	   eventType = xpp.next();
                }
                
                
                if (eventType == XmlPullParser.END_TAG && xpp.getName().equals("line")) {
                	break;
                }
                
             }
             
             // Points are added only if both lists are non-empty and have equal counts; otherwise
             // the line stays empty without any error.
             if (xtext.length()!=0 && ytext.length()!=0) {
            	 String[] xlist = xtext.split(" ");
            	 String[] ylist = ytext.split(" ");
            	 if (xlist.length==ylist.length) {
            		 for (int i=0;i<xlist.length;i++) {
            			 addPoint(new XYZ(Float.parseFloat(xlist[i]),Float.parseFloat(ylist[i]),0));
            		 }
            	 }            	 
             }

		}
	    
	}
