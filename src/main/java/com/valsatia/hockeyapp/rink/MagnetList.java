package com.valsatia.hockeyapp.rink;

import com.valsatia.hockeyapp.core.LineBuffer;
import com.valsatia.hockeyapp.core.XYZ;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * a class representing a list of magnet keys.  Magnetic-linked player animation
 */
public class MagnetList {

	/**
	 * Keys form a doubly linked list ordered by ascending time, with at most one key per time;
	 * keys is the head and endKey the tail.
	 */
	MagnetKey keys = null;	// linked list
	/**
	 * Must be kept equal to the last node of keys; getTotalSeconds and toLineBuffer read only this
	 * node.
	 */
	MagnetKey endKey = null;	// handle to last key

	MagnetList() {
		super();

	}

	/** 
	 * adds a base magnet key to the magnet list.  If a key exists at the specified second,
	 *   then the new key supercedes the old key
	 */
	public void addKey(MagnetKey newKey) {
		if(keys==null) {
			keys = newKey; 
			endKey = newKey;
		} else {
			// look for a location to add to linked list
				// ascend keys, looking for a key with a time less
			MagnetKey node = keys;

			// Stops at the first key whose time is not less than the new one, or at the tail when
			// every key is earlier.
			while(node.time<newKey.time && node.next!=null) {
				node= node.next;
			}
			// Same time: the new key takes over the old key's neighbours and the old key is
			// unlinked, so duplicate times never coexist.
			if(node.time==newKey.time) {
				if(node.next!=null)
					node.next.prev = newKey;
				
				if(node.prev!=null)
					node.prev.next = newKey;
				
				if(keys == node) {
					keys = newKey;
				} 
				newKey.next = node.next;
				newKey.prev = node.prev;
				node.next=null;
				node.prev=null;
				node = newKey;
				
				if(node.next==null) {
					endKey = node;
				}

			} else if(newKey.time<node.time) {
				if(node.prev!=null) {
					node.prev.next = newKey;
				} else {
					keys = newKey;
				}
				newKey.prev = node.prev;
				node.prev=newKey;
				newKey.next = node;
				
			} else if(newKey.time>node.time) {
				// Only reached when node is the tail, so the new key becomes the new endKey.
				if(node.next!=null) {
					node.next.prev = newKey;
				} else {
					endKey=newKey;
				}
				newKey.next = node.next;
				node.next = newKey;
				newKey.prev = node;
			}


		}

	}

	/**
	 * Returns the latest key whose time is at or before time, or the head when time precedes every
	 * key; null only when the list is empty.
	 */
	public MagnetKey getKeyAt(float time) {
		MagnetKey retval = null;
		if(keys!=null) {
			MagnetKey node = keys;

			// Starts at the head, which has no prev, so this rewind loop never moves.
			if(node.time>time) {
				// rewind...
				while(node.prev!=null && node.prev.time >= time) {
					node = node.prev;
				}

			}

			// ascend keys, looking for a key with a time greater
			while(node.next!=null && node.next.time<=time) {
				node = node.next;
			}

			retval =node;
		}
		return retval;
	}

	/** scrubs back keys from history to the specified cutoff time
	 * 
	 * @param afterSeconds
	 */
	public void clearAfter(float afterSeconds)  {
		MagnetKey node;

		node = keys;

		if(node!=null) {
				// ascend keys, looking for a key with a time less
			while(node.time<afterSeconds && node.next!=null) {
				node= node.next;
			}

			// clean list
			endKey = node;
			
			if(node.time>=afterSeconds) {				
				if(node.prev!=null) {
					endKey = node.prev;
					
					// clip the end of the previous key
					if(node.prev.getEndTime()>afterSeconds) {
						node.prev.setEndTime(afterSeconds);
					}

					node.prev.next = null;
					node.prev = null;
				}
				
				// Every key is at or after the cutoff, so the whole list is cleared, tail included.
				if(node == keys) {
					keys=null;
					endKey=null;
				}
			}

		}
	}
	
	/** returns the end-time of the animation -- this is the max of the last node key and the last node endtime */
	public float getTotalSeconds() {
		// Never negative: with no keys, or only negative times, the result is 0.
		float retval = 0f;
		if(endKey!=null) {
			if(endKey.time>retval) {
				retval = endKey.time;
			}
			if(endKey.endTime>retval) {
				retval = endKey.endTime;
			}
		}
		return retval;
	}

	/**
	 * evaluates the magnet expression at time T to find the offset at that time
	 * 
	 * picks the clip at the given time, and finds the clip's path tangent, then the 
	 * clip's diameter, and places a magnet offset for the clip using the most 
	 * recently-activated clip.
	 */
	public XYZ getValue(float timeIndex) {
		XYZ retval = null;
		
		MagnetKey curKey = getKeyAt(timeIndex);
		ActorPanel sprite=null;
		if(curKey!=null) {
			sprite = curKey.getTarget();
		}

		if(sprite!=null) {
			// get the tangent of the actor position at t
			XYZ tan;
			float tan_ang, tan_ofs;

			float t=timeIndex;

			tan = XYZ.subtract(sprite.getPositionAt(t+0.2f), sprite.getPositionAt(t-0.2f));

			tan_ang = (float) Math.atan2(tan.y, tan.x);
			
			tan_ofs = sprite.getScale().x * 1.2f;

			// this is the tangent vector
			XYZ ofsVec = new XYZ((float)Math.cos(tan_ang) * tan_ofs,
					(float)Math.sin(tan_ang) * tan_ofs,
					0);

			// if t is inside the time of the next keyframe then perform 
			// a dual interpolation from the current keyframe to the next, whose target must be bound.
			if(curKey.next!=null && curKey.next.getTarget()!=null) {

				// In the gap after the current key's end time and before the next key starts, the
				// point moves in a straight line. Example: end 2, next start 4, timeIndex 3 gives
				// a factor of 0.5, the midpoint of startPos and endPos.
				if(curKey.endTime<timeIndex) {
					// current magnet should move linearly from end marker to start
					//   marker of next clip
					float sTime = curKey.endTime;
					float eTime = curKey.next.time;

					// first get the out position of the current target
					XYZ in_tangent;
					float in_tan_ang, in_tan_ofs;

					in_tangent = XYZ.subtract(sprite.getPositionAt(sTime+0.2f), sprite.getPositionAt(sTime-0.2f));

					in_tan_ang = (float) Math.atan2(in_tangent.y, in_tangent.x);
					in_tan_ofs = sprite.getScale().x * 1.2f;

					// this is the tangent vector
					XYZ in_ofsVec = new XYZ((float)Math.cos(in_tan_ang) * in_tan_ofs,
							(float)Math.sin(in_tan_ang) * in_tan_ofs,
							0);
					XYZ startPos = curKey.getTarget().getPositionAt(sTime).add(in_ofsVec);

					// now get the in position of the target of curKey.next
					ActorPanel next_target = curKey.next.getTarget();
					XYZ out_tangent;
					float out_tan_ang, out_tan_ofs;

					out_tangent = XYZ.subtract(next_target.getPositionAt(eTime+0.2f), next_target.getPositionAt(eTime-0.2f));

					out_tan_ang = (float) Math.atan2(out_tangent.y, out_tangent.x);
					out_tan_ofs = next_target.getScale().x * 1.2f;

					// this is the tangent vector
					XYZ out_ofsVec = new XYZ((float)Math.cos(out_tan_ang) * out_tan_ofs,
							(float)Math.sin(out_tan_ang) * out_tan_ofs,
							0);
					XYZ endPos = curKey.next.getTarget().getPositionAt(eTime).add(out_ofsVec);

					// now interpolate between in and out vectors
					XYZ seVec = XYZ.subtract(endPos,startPos);

					// If the next key starts exactly at this key's end time, eTime - sTime is
					// zero; timeIndex cannot fall strictly between them, though, so this branch is
					// not reached then.
					retval = seVec.multiply((timeIndex - sTime)/(eTime-sTime)).add(startPos);

				} else {
					// target valid and T is within interval start-end time
					retval = curKey.getTarget().getPositionAt(timeIndex).add(ofsVec);
				}
				
			} else {
				// curKey.next is null, retval is just inside curKey.target
				retval = curKey.getTarget().getPositionAt(timeIndex).add(ofsVec);
			}


		}

		return retval;
	}

	/** write the magnetic track out to a strip in a line buffer.  Note 
	 * that only positions are written to the line buffer.
	 */
	public void toLineBuffer(LineBuffer lb,float zdepth) {

		// sampling interval
		float inc = 0.025f;
		
		// figure out how many points, and extract clip positions
		float totalSeconds = getTotalSeconds();

		// if we have an end key, then extend total seconds
		if(endKey!=null) {
			if(endKey.time>totalSeconds) {
				totalSeconds = endKey.time;
			}

			if(endKey.endTime>totalSeconds) {
				totalSeconds = endKey.endTime;
			}

			if(endKey.getTarget()!=null) {
				float tt = endKey.getTarget().getTotalSeconds();
				if(tt>totalSeconds) {
					totalSeconds = tt;
				}
			}
		}

		// One sample every 0.025 s. Example: 10 s gives 400 points covering t = 0 to 9.975, so the
		// final instant is not sampled.
		int numPoints = (int)Math.floor(totalSeconds/inc);

		float[] vbo_points = new float[numPoints*3];
		float[] time_indices = new float[numPoints];

		float t=0f;
		XYZ magPoint;

		int n=0;
		for(int i=0;i<numPoints;i++) {
			// getValue returns null where no key or target applies; such times are left out.
			magPoint = this.getValue(t);
			if(magPoint!=null) {
				vbo_points[n*3] = magPoint.x;
				vbo_points[n*3 +1] = magPoint.y;
				vbo_points[n*3 +2] = zdepth;
				time_indices[n++] = t;
			}
				t+=inc;			
		}

		// fill the linebuffer...
		lb.setFloatPoints(Arrays.copyOf(vbo_points, n*3));
		lb.setPointTime(Arrays.copyOf(time_indices, n));

		lb.regenerate();
	}
	
	/**
	 * Writes three parallel space-separated lists (t start times, d end times, p target file ids)
	 * in list order; unserializeFromXML expects them to have equal lengths.
	 */
	public void serializeToXML(XmlSerializer serializer) {
		try {
			serializer.startTag("", "data");
			serializer.attribute("", "mode", "magnetic");

			MagnetKey plist = keys;
			StringBuilder pval = new StringBuilder("");
			StringBuilder tval = new StringBuilder("");
			StringBuilder dval = new StringBuilder("");

			if(plist!=null) {

				do {
					tval.append(Float.toString(plist.time));
					// A key never bound keeps the id it was loaded with.
					pval.append(plist.getTarget()!=null ? plist.getTarget().getFileId() : plist.getTargetId());
					dval.append(Float.toString(plist.getEndTime()));

					if(plist.next!=null) {
						tval.append(" ");
						pval.append(" ");
						dval.append(" ");
					}
					plist = plist.next;
				} while(plist!=null);
			}

			serializer.startTag("", "t");
			serializer.text(tval.toString());
			serializer.endTag("", "t");
			
			serializer.startTag("", "d");
			serializer.text(dval.toString());
			serializer.endTag("", "d");

			serializer.startTag("", "p");
			serializer.text(pval.toString());
			serializer.endTag("", "p");

			serializer.endTag("", "data");

		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Collects the text of the t, d and p elements until the closing data tag. If any list is
	 * empty or the lengths differ, no keys are added.
	 */
	public void unserializeFromXML(XmlPullParser xpp) throws XmlPullParserException, IOException {

		int eventType;

		eventType = xpp.next();

		StringBuilder ptext = new StringBuilder("");
		StringBuilder ttext = new StringBuilder("");
		StringBuilder dtext = new StringBuilder("");

		while(eventType!=XmlPullParser.END_DOCUMENT) {
			if(eventType==XmlPullParser.START_TAG) {
				if(xpp.getName().equals("p")) {
					eventType = xpp.next();
					if(eventType==XmlPullParser.TEXT) {
						ptext.append(xpp.getText());
					}
				} else if(xpp.getName().equals("t")) {
					eventType = xpp.next();
					if(eventType==XmlPullParser.TEXT) {
						ttext.append(xpp.getText());
					}

				} else if(xpp.getName().equals("d")) {
					eventType = xpp.next();
					if(eventType==XmlPullParser.TEXT) {
						dtext.append(xpp.getText());
					}

				}
			} else {
				eventType = xpp.next();
			}

			if(eventType==XmlPullParser.END_TAG && xpp.getName().equals("data")) {
				break;
			}
		}



		if(ptext.length()!=0 && ttext.length()!=0 && dtext.length()!=0) {
			String[] plist = ptext.toString().split(" ");
			String[] tlist = ttext.toString().split(" ");
			String[] dlist = dtext.toString().split(" ");
			
			if(plist.length!=tlist.length || dlist.length!=tlist.length) {
				return;
			}
			for(int i=0;i<plist.length;i++) {
				float t = Float.parseFloat(tlist[i]);	
				MagnetKey k = new MagnetKey(t);
				k.setEndTime(Float.parseFloat(dlist[i]));
				k.setTargetId(plist[i]);
				this.addKey(k);
			}
		}

	}

	/**
	 * Binds each key to the actor whose file id matches its target id. When two actors share a
	 * file id, the later one in the list wins; keys with no match keep their current binding.
	 */
	public void rebindPlayers(ArrayList<ActorPanel> actorAnim) {
		// rebind the magnet keys to the actors, matched by file id

		HashMap<String, Integer> indexByFileId = new HashMap<String, Integer>();

		for(int i=0;i<actorAnim.size();i++) {
			ActorPanel p = actorAnim.get(i);
			String fileId = p.getFileId();

			indexByFileId.put(fileId, i);
		}

		MagnetKey plist = keys;

		if(plist!=null) {

			do {
				String target = plist.getTargetId();
				Integer actorTarget = indexByFileId.get(target);

				if(actorTarget !=null) {
					plist.bindTarget(actorAnim.get(actorTarget));
				}
				
				plist = plist.next;
			} while(plist!=null);

		}
	}


}
