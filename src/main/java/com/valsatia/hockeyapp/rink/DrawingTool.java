/*
 * Keeps the stack of freehand lines drawn on the rink, with undo and redo. startDraw begins a line
 * with the current color and dash style, draw feeds it points, and endDraw freezes it. render
 * draws all lines, oldest first. undo moves the newest line to a redo stack; once no lines remain,
 * it brings back the set removed by the most recent clear.
 */
package com.valsatia.hockeyapp.rink;

import com.valsatia.hockeyapp.core.RGBA;
import com.valsatia.hockeyapp.core.XYZ;

import java.io.IOException;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL11;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

	public class DrawingTool {
	   private boolean drawing=false;
	   private boolean dashed=false;
	   private RGBA lineColor = new RGBA(0,0,0,1);
	   private DrawLine activeLine;
	   private Stack<DrawLine> lines=new Stack<DrawLine>();
	   private Stack<DrawLine> redo_lines=new Stack<DrawLine>();
	   /**
	    * Whole line stacks removed by clear, restored one at a time by undo.
	    */
	   private Stack<Stack<DrawLine>> redo_set = new Stack<Stack<DrawLine>>();
	   
	   public DrawingTool() { 
	      
	   }
	   
	   public boolean isDrawing() {
	      return drawing;
	   }
	   
	   public RGBA getLineColor() {
		   return lineColor;
	   }
	   
	   public void setLineColor(RGBA lineColor) {
	      this.lineColor = lineColor;                  
	   }
	   
	   /**
	    * Any unfinished line is frozen first. Starting a line empties redo_lines, so undone single
	    * lines cannot come back after new drawing.
	    */
	   public void startDraw() {
	      if (this.isDrawing()==true) this.endDraw();
	      
	      redo_lines.clear();
	      
	      activeLine = new DrawLine(lineColor);
	      activeLine.setDashed(dashed);
	      lines.push(activeLine);
	      drawing=true;
	   }
	      
	   public void draw(XYZ pt) {
	      if (activeLine!=null) {
	         activeLine.addPoint(pt);
	      }
	   }
	   
	   public void endDraw() {
	      if (activeLine!=null) {
	         activeLine.freeze();
	         activeLine = null;
	         drawing=false;
	      }
	   }
	   
	   public void render(GL11 es) {
	      DrawLine line;
	      for (int i=0;i<lines.size();i++) {
	         line = lines.get(i);
	         line.render(es);
	      }
	   }
	   
	   /**
	    * The old stack is kept on redo_set rather than dropped, so undo can restore it.
	    */
	   public void clear() {
		   redo_set.push(lines);		   
		   lines = new Stack<DrawLine>();
		   lines.clear();
		   redo_lines.clear();
	   }
	   
	   /**
	    * Example: with two lines drawn after one earlier clear, the first two undos move both
	    * lines to redo_lines, and the third restores the cleared set.
	    */
	   public void undo() {
	      if (lines.size()!=0)
	         redo_lines.push(lines.pop());
	      else if (redo_set.size()!=0) {
	    	  lines = redo_set.pop();
	      }	 
	   }
	   
	   public void redo() {
	      if (redo_lines.size()!=0)
	         lines.push(redo_lines.pop());
	   }
	   
	   public void setDashed(boolean dashed) {
	      this.dashed=dashed;
	   }
	   
	   public boolean isDashed() {
	      return dashed;
	   }

		public void serializeToXML(XmlSerializer serializer) {
			try {
				
				serializer.startTag("", "drawing");
				
				for (int i=0;i<lines.size();i++) {
				   DrawLine l = lines.get(i);
				   l.serializeToXML(serializer);
				}
				
				serializer.endTag("","drawing");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Appends each line element as a frozen line on top of the existing stack, without
		 * clearing it. Each new line starts with lineColor, which the element's color attribute
		 * overrides. Reading stops at the drawing end tag or the document end.
		 */
		public void unserializeFromXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
			 int eventType = xpp.getEventType();
			 
			 DrawLine l;
             while (eventType != XmlPullParser.END_DOCUMENT) {
            	 
            	 if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("line")) {
                      l = new DrawLine(lineColor);
                      l.unserializeFromXML(xpp);
                      l.freeze();
                      
                      lines.push(l);                                            
                  }
            	 
            	 eventType = xpp.next();
            	 if (eventType == XmlPullParser.END_TAG && xpp.getName().equals("drawing")) {
            		break; 
            	 }
            	 
             }

			
		}
	}
