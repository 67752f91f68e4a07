/*
 * Rink object that can replay a recorded path, either as a two-channel x/y envelope keyed by time
 * or as a magnet list of keys bound to target actors. Recording first calls startAnim or
 * startMagnet to drop keys after the current time, then recordFrame or recordMagnetFrame adds
 * keys. evaluate later reads whichever track the magnetic flag selects and moves the panel. The
 * same flag picks which track serializeToXML writes inside an actor element, and
 * unserializeFromXML restores the track from a data child whose mode is linear or magnetic. A line
 * buffer kept per actor is replaced by an empty one whenever a track is cleared.
 */
package com.valsatia.hockeyapp.rink;

import com.valsatia.hockeyapp.core.Envelope;
import com.valsatia.hockeyapp.core.EnvelopeKey;
import com.valsatia.hockeyapp.core.LineBuffer;
import com.valsatia.hockeyapp.core.Texture;
import com.valsatia.hockeyapp.core.XYZ;
import com.valsatia.hockeyapp.ui.Panel;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL11;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ActorPanel extends Panel {
	/**
	 * Selects the magnet list over the motion envelope in evaluate and serializeToXML;
	 * unserializeFromXML sets it from the data mode it loads.
	 */
	private boolean magnetic=false;
	/**
	 * Null until a recording or a load creates it; channel 0 holds x and channel 1 holds y.
	 */
	private Envelope envMotion=null;
	private MagnetList magList;
	private String playerId;
	private String fileId;
	/**
	 * Set to false in the constructor for pylons and nets.
	 */
	private boolean recordable=true;
	
    private LineBuffer lineBuffer = null;	

    public ActorPanel(String type_in,String player_id) { 
    	super(type_in,player_id);
   	
    	Texture pType = null;
    	setPlayerId(player_id);
    	
    	// Only ids in this list get a texture from RinkTextures; any other id leaves the texture
    	// unset here.
    	String[] actorTypes = {
    		"player_red_c","player_red_ld","player_red_rd","player_red_lw",
    		"player_red_rw","player_red_f","player_red_d","player_red_g","player_red",
    		"player_blue_c","player_blue_ld","player_blue_rd","player_blue_lw",
    		"player_blue_rw","player_blue_g","player_blue_f","player_blue_d","player_blue","puck",
    		"pylon",
    		// special cases here
    		"net_left",
    		"net_right",
    		"net_top",
    		"net_bottom"
    		};
    	
    	String[] noAnimate = {
    			"pylon",
    			"net_left",
        		"net_right",
        		"net_top",
        		"net_bottom"
    	};
    	
    	int i;
    	for (i=0;i<actorTypes.length;i++) {
    		if (actorTypes[i].equals(player_id)) {
    			pType = RinkTextures.getTexture(player_id);
    		}
    	}
    	
    	for (i=0;i<noAnimate.length;i++) {
    		if (noAnimate[i].equals(player_id)) {
    			setRecordable(false);
    		}
    	}
    	
    	if (pType != null)
    		setTexture(pType);
    	
    	// Every actor is scaled to 0.1 on each axis.
    	float scale = 0.1f;
    	this.setAlphaBlend(true);
    	setScale(new XYZ(scale,scale,scale));       
        lineBuffer = new LineBuffer();
        
        getUUID();
    }
    
    public String getPlayerId() {
        return playerId;
    }

    
    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }
    
    public boolean hasEnvelope() { return envMotion != null; }
    public Envelope getEnvelope() { return envMotion; }
    /**
     * Dropping the envelope also swaps in an empty line buffer, so the old buffer contents are
     * discarded along with the track.
     */
    public void clearEnvelope() {         
        envMotion = null;
        lineBuffer = new LineBuffer();
    }
    
    public void clearMagnetic() {
    	magList = null;
    	lineBuffer = new LineBuffer();
    }
    public boolean isMagnetic() {
    	return magnetic;
    }
    public void setMagnetic(boolean magnetic) { this.magnetic = magnetic; }
    
    /**
     * Keeps keys up to timeIndex and drops later ones, so recording from that time replaces the
     * rest of the track; the envelope is created on first use.
     */
    public void startAnim(float timeIndex) {               
        if (envMotion == null) {
            envMotion = new Envelope(2);            
        }
        
        envMotion.clearAfter(timeIndex);        
    }
    
    /**
     * Stores the current x and y as keys at timeIndex. z is not recorded, and evaluate later
     * places the actor at z 0.
     */
    public void recordFrame(float timeIndex) {
        XYZ thisPos = this.getPosition();
        if (envMotion == null) {
            envMotion = new Envelope(2);
        }
        
        envMotion.addKey(0,new EnvelopeKey(timeIndex,thisPos.x));
        envMotion.addKey(1,new EnvelopeKey(timeIndex,thisPos.y));
    }
    
    public void startMagnet(float timeIndex) {
    	if (magList==null) {
    		magList = new MagnetList();
    	}
    	magList.clearAfter(timeIndex);
    }
    
    /**
     * Needs magList to exist already (startMagnet creates it), because it is used here without a
     * null check. The key is placed at targetTime and bound to the target both by UUID and by
     * reference. If the added key has a previous key, that key's endTime is set to timeIndex.
     */
    public void recordMagnetFrame(float timeIndex,float targetTime,ActorPanel targetActor) {
    	 MagnetKey mk = new MagnetKey(targetTime);
    	 mk.setTargetId(targetActor.getUUID());
    	 mk.bindTarget(targetActor);
    	 magList.addKey(mk);   	 
    	 if (mk.prev!=null) {
    		 mk.prev.endTime=timeIndex;
    	 }
    }
    
    /**
     * Only moves the actor while isActive is false. The magnet list wins when magnetic is set,
     * otherwise the envelope is used; a null or short result leaves the position unchanged.
     */
    public void evaluate(float timeIndex) {
    	 
    	if (!isActive() && (envMotion != null || magList != null)) {    	
    		if (isMagnetic() && magList!=null) {
    			XYZ magPoint = magList.getValue(timeIndex);
    			if (magPoint!=null)
    				setPosition(magPoint);
    		}
    		else if (envMotion != null) {
    			 float[] mot = envMotion.getValue(timeIndex);
    			 if (mot != null && mot.length >= 2) {
    	             setPosition(new XYZ(mot[0],mot[1],0.0f));
    	         }
    		}
    	}
    }
    
    /**
     * Without an envelope, returns the current position. With one, returns the envelope's x,y at
     * timeIndex with z 0, or null if fewer than two values come back. Magnet tracks are not
     * consulted here.
     */
    public XYZ getPositionAt(float timeIndex) {
    	 XYZ position;
    	 if (envMotion == null) {
    		 position = getPosition();
    	 } else {
    	     float[] mot = envMotion.getValue(timeIndex);
    	     position = (mot.length >= 2)? new XYZ(mot[0],mot[1],0.0f): null;
    	 }
    	 
    	 return position;
    }
    
    public MagnetList getMagList() {
		return magList;
	}


	public void setMagList(MagnetList magList) {
		this.magList = magList;
	}
	
	/**
	 * Zero when no envelope exists; magnet tracks are not counted.
	 */
	public float getTotalSeconds() {
        return (envMotion == null)? 0.0f: envMotion.getTotalSeconds();
    }


    public LineBuffer getLineBuffer() {
        return lineBuffer;
    }


    public void setLineBuffer(LineBuffer lineBuffer) {
        this.lineBuffer = lineBuffer;
    }
    
    public void renderLines(GL11 es) {
       lineBuffer.render(es);
    }

	/**
	 * Writes an actor element with file_id, type (the player id) and the current position. It then
	 * nests the magnet list when magnetic, otherwise the envelope if there is one. An IOException
	 * is rethrown unchecked.
	 */
	public void serializeToXML(XmlSerializer serializer) {
		try {
			serializer.startTag("", "actor");
			serializer.attribute("","file_id",getFileId());			
			serializer.attribute("","type",playerId);
			serializer.attribute("","posx",String.valueOf(getPosition().x));
			serializer.attribute("","posy",String.valueOf(getPosition().y));
			
			if (isMagnetic() && magList!=null) {
				magList.serializeToXML(serializer);
			}
			else if (envMotion!=null) {
				envMotion.serializeToXML(serializer);
			}			
			serializer.endTag("","actor");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getFileId() {
		return fileId;
	}
	/**
	 * Expects the parser to be on the actor start tag, since attributes are read before advancing.
	 * Position is set only when both posx and posy exist. The loop stops at the actor end tag or
	 * at the document end. Each data child with mode linear or magnetic replaces the matching
	 * track and sets the magnetic flag to match; the type attribute is not read.
	 */
	public void unserializeFromXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
		int eventType;      
	    
	      setFileId(xpp.getAttributeValue("","file_id"));
	     
	      String xpos = xpp.getAttributeValue("", "posx");
	      String ypos = xpp.getAttributeValue("", "posy");
	      
	      if ((xpos!=null) && (ypos!=null)) {
	    	  setPosition(new XYZ(Float.valueOf(xpos).floatValue(),Float.valueOf(ypos).floatValue(),0.0f));
	      }
	      
		  eventType = xpp.next();
		  while (eventType != XmlPullParser.END_DOCUMENT) {
		  
			  if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("data")) {
				  String dataType = xpp.getAttributeValue("","mode");
				  if (dataType.equals("linear")) {
					  envMotion = new Envelope(2);
					  envMotion.unserializeFromXML(xpp);
					  setMagnetic(false);
				  }
				  else if (dataType.equals("magnetic")) {
					  magList = new MagnetList();
					  magList.unserializeFromXML(xpp);
					  setMagnetic(true);
				  }
			  }
			  
              if(eventType == XmlPullParser.END_TAG && xpp.getName().equals("actor")) {
                  break;                  
               }
              
              eventType = xpp.next();
		  }		
	}
	public void setRecordable(boolean recordable) {
		this.recordable = recordable;
	}
	public boolean isRecordable() {
		return recordable;
	}

}
