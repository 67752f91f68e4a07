package com.valsatia.hockeyapp.ui;

import com.valsatia.hockeyapp.core.RGBA;
import com.valsatia.hockeyapp.core.Texture;
import com.valsatia.hockeyapp.core.XYZ;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.UUID;

import javax.microedition.khronos.opengles.GL11;

// ----------------------------------------------------------------------------
// Generic UI element which handles tinting and alpha blending. It holds all the
// geometry info and position and has methods for rendering and nullable children
// and parent reference variables.
// ----------------------------------------------------------------------------

public class Panel
{
	public enum panelAnchor
	{
		CENTER, BOTLEFT, BOTRIGHT, TOPLEFT, TOPRIGHT
	};

	/**
	 * Generated lazily in getUUID, so a panel has no id until asked for one.
	 */
	private UUID uuid; // unique ID, created on first request

	private panelAnchor anchor = panelAnchor.CENTER;

	/**
	 * Half-extent in model units before scale, set by setTexture from the texture aspect; zero
	 * until a texture is set.
	 */
	private float panelSizeX = 0.0f; // Reference display box size
	private float panelSizeY = 0.0f;

	private Panel parent = null; // Optional; null for top-level objects
	private ArrayList<Panel> children = null; // nullable
	private ArrayList<XYZ> snapList = null; // nullable

	private boolean active = false; // tells us if we are being manipulated
	private boolean visible = true;
	private boolean childrenVisible = true;

	private Texture tex = null; // Optional -- no texture means nothing is rendered

	private XYZ origin = new XYZ(0, 0, 0);
	private XYZ position = new XYZ(0, 0, 0);
	private XYZ rotation = new XYZ(0, 0, 0);
	private XYZ scale = new XYZ(1, 1, 1);

	private RGBA tint = new RGBA(1.0f, 1.0f, 1.0f, 1.0f);

	private boolean alphaBlend = false;

	public String name;
	public String type;
	
	/**
	 * Drag limits used by moveLimit and the bound-weight methods; both must be set for any of them
	 * to act.
	 */
	public XYZ minPos = null; 
	public XYZ maxPos = null; 
	
	/**
	 * Hit box for touches; null until the panel is first rendered, and no touch hits it until then.
	 */
	public XYZ minBound = null; // touch bounds
	public XYZ maxBound = null;
	
	public FloatBuffer vboPoints; // Position Coordinates
	public FloatBuffer vboUV; // Texture Mapping Coords

	public Panel(String type_in, String name_in)
	{
		name = name_in;
		type = type_in;
	}
	
	public Panel getPanelByUUID(String uuidSearch)
	{
		Panel tp = this;
		
		// Only this panel and its direct children are searched, not grandchildren.
		if( !getUUID().equals(uuidSearch) )
		{
			for(int i=0;children!=null && i<children.size();i++)
			{
				tp = children.get(i);
				
				if( tp.getUUID().equals(uuidSearch) )
					return( tp );
			}
			
			return( null );
		}
		
		return( tp );
	}

	// TODO We need to write a 3-Axis rotation
	// calculation with
	// the aspect properly calculated into the
	// rotation so that we
	// get a proper bounding box during the
	// rotation step.
	// For now we'll just make a basic assumption
	// of no rotation
	// until then.

	public void addPanel(Panel p)
	{
		// The parent link is set before the list is created so the child always points back here.
		p.setParent(this);

		if (children == null)
			children = new ArrayList<Panel>();

		children.add(p);
	}
	
	public void addSnapTarget(XYZ snapPos)
	{
		if( snapList == null )
			snapList = new ArrayList<XYZ>();
		
		snapList.add( snapPos );
	}
	
	public void clearSnapTargets()
	{
		snapList = null;
	}
	
	public void doSnap( float lus )
	{
		// A panel being dragged is never snapped, so it does not fight the finger.
		if( isActive() )
			return;
		
		// The fraction is capped at 1 so a step never overshoots the target; values at or below
		// zero are passed through.
		if( lus > 1.0 )
			lus = 1.0f;
		
		if( snapList == null )
			return;
				
		if ( snapList.size() == 0 )
			return;
		
		// locate closest snap position
		int closestSnap = -1;
		// Start distance of 65535 acts as "infinite"; targets farther than that are never chosen.
		float dist = 0xFFFF;
		
		for( int i=0;i<snapList.size();i++ )
		{
			XYZ v = snapList.get( i );
			
			float d = XYZ.distance( position , v );
			
			if( d < dist )
			{
				closestSnap = i;
				dist = d;
			}
		}
		
		// Now we'll lerp us there by the given fraction
		
		if( closestSnap != -1 )
			position = position.add( ( XYZ.multiply( XYZ.subtract( snapList.get( closestSnap ) , position ) , lus) ) );
	}
	
	public XYZ getBoundWeight()
	{
		XYZ ret;
		
		// Get our current position and calculate a 0.0 to 1.0
		// normalized position weight based on our min/max bound
		if( minPos != null && maxPos != null )
		{
			// Each axis is normalised from the minimum, e.g. x 3 between 2 and 6 gives 0.25.
			// Equal min and max divide by zero.
			ret = new XYZ( (getX() - minPos.x) / (maxPos.x - minPos.x) , (getY() - minPos.y) / (maxPos.y - minPos.y) , 0 );
			
			// Clamp
			ret.x = Math.max(Math.min( ret.x , 1) , 0);
			ret.y = Math.max(Math.min( ret.y , 1) , 0);
			ret.z = Math.max(Math.min( ret.z , 1) , 0);
			
			return( ret );
		}
		else
		{
			// if bounds not set, return (0,0,0) relative position
			ret = new XYZ(0 , 0 , 0);
			
			return( ret );
		}
	}

	public ArrayList<Panel> getChildren()
	{
		return (children);
	}

	public String getName()
	{
		return (name);
	}

	public XYZ getOrigin()
	{
		return (origin);
	}

	public Panel getPanelAt(XYZ touchPos)
	{
		if (getChildren() != null)
		{
			for (int i = 0; i < getChildren().size(); i++)
			{
				// Children are tested first and in list order, so the first child hit wins over
				// this panel.
				Panel p = getChildren().get(i).getPanelAt(touchPos);
	
				if (p != null)
					return (p);
			}
		}

		if (touchAt(touchPos))
			return (this);

		return (null);
	}

	public Panel getParent()
	{
		return (parent);
	}

	public XYZ getPosition()
	{
		return (position);
	}

	public XYZ getRotation()
	{
		return (rotation);
	}

	public XYZ getScale()
	{
		return (scale);
	}

	public Texture getTexture()
	{
		return (tex);
	}

	public RGBA getTint()
	{
		return (tint);
	}

	public String getType()
	{
		return (type);
	}

	public float getViewHeight()
	{
		return (panelSizeY * scale.y);
	}

	public XYZ getViewSize()
	{
		return (new XYZ(panelSizeX * scale.x, panelSizeY * scale.y, 0));
	}

	public float getViewWidth()
	{
		return (panelSizeX * scale.x);
	}

	public float getX()
	{
		return (position.x);
	}

	public float getY()
	{
		return (position.y);
	}

	public float getZ()
	{
		return (position.z);
	}

	public boolean hasAlphaBlend()
	{
		return (alphaBlend);
	}

	public boolean isActive()
	{
		return (active);
	}

	public boolean isVisible()
	{
		return (visible);
	}

	/**
	 * Unlike move(XYZ), this does not clamp; callers call moveLimit themselves.
	 */
	public void move(float xDiff, float yDiff)
	{
		position.x += xDiff;
		position.y += yDiff;
	}

	public void move(XYZ diff)
	{
		position.x += diff.x;
		position.y += diff.y;
		position.z += diff.z;

		moveLimit();
	}
	
	public void moveLimit()
	{
		if( minPos != null && maxPos != null )
		{
			// Each axis is clamped separately, so minPos must not exceed maxPos on any axis.
			if( position.x < minPos.x ) position.x = minPos.x;
			if( position.y < minPos.y ) position.y = minPos.y;
			if( position.z < minPos.z ) position.z = minPos.z;
	
			if( position.x > maxPos.x ) position.x = maxPos.x;
			if( position.y > maxPos.y ) position.y = maxPos.y;
			if( position.z > maxPos.z ) position.z = maxPos.z;
		}
	}

	public void moveTo(float xDiff, float yDiff)
	{
		position.x = xDiff;
		position.y = yDiff;
	}

	public void moveTo(XYZ diff)
	{
		position.x = diff.x;
		position.y = diff.y;
		position.z = diff.z;

		moveLimit();
	}

	public void removePanel(Panel p)
	{
		// A panel that never had children would fail here, since the list is created only by
		// addPanel.
		if (children.contains(p))
		{
			children.remove(p);
			p.setParent(null);
		}
	}

	public void render(GL11 es) // This render routine only draws the Panel geometry itself.
	{
		// A panel with no texture or hidden draws nothing; its children are not drawn by this
		// method.
		if (getTexture() == null || !visible)
			return;

		es.glEnableClientState(GL11.GL_VERTEX_ARRAY); // ---- Panel
		es.glVertexPointer(3, GL11.GL_FLOAT, 0, vboPoints);

		es.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		es.glTexCoordPointer(2, GL11.GL_FLOAT, 0, vboUV);

		es.glEnable(GL11.GL_COLOR_MATERIAL);
		es.glColor4f(tint.r, tint.g, tint.b, tint.a);

		if (getTexture() != null)
			getTexture().bind(0);

		// Six vertices form the two triangles of the quad built in setTexture.
		es.glDrawArrays(GL11.GL_TRIANGLES, 0, 6);

		es.glDisableClientState(GL11.GL_VERTEX_ARRAY);
		es.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

		if (getTexture() != null)
			getTexture().unbind();
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setAlphaBlend(boolean blendState)
	{
		alphaBlend = blendState;
	}

	public void setAnchor(panelAnchor anchorType)
	{
		anchor = anchorType;
	}
	
	public void setBounds( XYZ bbMin_in , XYZ bbMax_in )
	{
		minBound = bbMin_in;
		maxBound = bbMax_in;
	}
	
	public void setBoundWeight( XYZ pos_in )
	{
		// Set our position from a 0.0 to 1.0
		// normalized position weight based on our min/max bound
		if( minPos != null && maxPos != null )
		{
			// The inverse of getBoundWeight: each axis starts from the minimum.
			position = new XYZ( minPos.x + (maxPos.x - minPos.x)*pos_in.x , minPos.y + (maxPos.y - minPos.y)*pos_in.y , minPos.z + (maxPos.z - minPos.z)*pos_in.z );
		}
	}
	
	public void setDragParam( XYZ minPosition_in , XYZ maxPosition_in )
	{
		// Drag Limiter 
		minPos = minPosition_in;
		maxPos = maxPosition_in;
	}

	public void setOrigin(XYZ origin_in)
	{
		// Fields are copied so the caller's XYZ is not shared; position is reset to the origin
		// too.
		origin.x = origin_in.x;
		origin.y = origin_in.y;
		origin.z = origin_in.z;

		// Also set a default position... that position can go more or less anywhere
		// in the parent space as we like, but the origin is what the panel is effectively
		// anchored to.
		position.x = origin_in.x;
		position.y = origin_in.y;
		position.z = origin_in.z;
	}

	private void setParent(Panel parent_in)
	{
		parent = parent_in;
	}

	public void setPosition(XYZ position_in)
	{
		position.x = position_in.x;
		position.y = position_in.y;
		position.z = position_in.z;
	}

	public void setRotation(XYZ rotation)
	{
		this.rotation.x = rotation.x;
		this.rotation.y = rotation.y;
		this.rotation.z = rotation.z;
	}

	public void setScale(XYZ scale)
	{
		this.scale.x = scale.x;
		this.scale.y = scale.y;
		this.scale.z = scale.z;
	}
	
	public void setTexture(Texture tex_in)
	{
		// A repeat of 1 maps the texture once over the quad.
		setTexture( tex_in , 1, 1 );
	}

	public void setTexture(Texture tex_in , float repeat_x , float repeat_y)
	{
		tex = tex_in;

		// Panel defaults to texture scale, and then auto-transforms
		// when the scale transform is applied to the panel later.

		if (tex.aspect > 1) // wide..
		{
			panelSizeX = 1.0f;
			panelSizeY = 1.0f / tex.aspect;
		}
		else if (tex.aspect < 1)
		{
			// tall...
			panelSizeX = 1.0f * tex.aspect;
			panelSizeY = 1.0f;
		}
		else
		{
			// square
			panelSizeY = 1.0f;
			panelSizeX = 1.0f;
		}
		

		// Corner-anchored quads run from 0 to the size instead of from minus to plus, so sizes are
		// doubled to keep the same overall extent.
		if( anchor != panelAnchor.CENTER )
		{
			panelSizeX *= 2.0f;
			panelSizeY *= 2.0f;
		}
		
		// -- Panel Geometry (x,y,z) 6 points
		float vbo_points[][] = {
		// Center
		{ -panelSizeX, -panelSizeY, 0, panelSizeX, -panelSizeY, 0, panelSizeX, panelSizeY,
		        0, -panelSizeX, panelSizeY, 0, -panelSizeX, -panelSizeY, 0, panelSizeX,
		        panelSizeY, 0 },
		// Bottom-Left
		{ 0, 0, 0, panelSizeX, 0, 0, panelSizeX, panelSizeY, 0, 0, panelSizeY, 0, 0, 0, 0,
		        panelSizeX, panelSizeY, 0 },
		// Bottom-Right
		{ -panelSizeX, 0, 0, 0, 0, 0, 0, panelSizeY, 0, -panelSizeX, panelSizeY, 0,
		        -panelSizeX, 0, 0, 0, panelSizeY, 0 },
		// Top-Left
		{ 0, -panelSizeY, 0, panelSizeX, -panelSizeY, 0, panelSizeX, 0, 0, 0, 0, 0, 0,
		        -panelSizeY, 0, panelSizeX, 0, 0 },
		// Top-Right
		{ -panelSizeX, -panelSizeY, 0, 0.0f, -panelSizeY, 0, 0.0f, 0.0f, 0.0f,
		        -panelSizeX, 0.0f, 0.0f, -panelSizeX, -panelSizeY, 0, 0, 0, 0 } };

		// -- Texture Mapping Data (u,v)
		float vbo_uvs[] = { 0.0f * repeat_x, 1.0f * repeat_y, 1.0f * repeat_x, 1.0f * repeat_y, 1.0f
		        * repeat_x, 0.0f * repeat_y, 0.0f * repeat_x, 0.0f * repeat_y, 0.0f
		        * repeat_x, 1.0f * repeat_y, 1.0f * repeat_x, 0.0f * repeat_y };

		// the buffers are built on every call, so they follow the texture, repeat and anchor
		// Four bytes per float, e.g. 18 floats need 72 bytes.
		ByteBuffer vbb_pt = ByteBuffer.allocateDirect(vbo_points[anchor.ordinal()].length * 4);

		// use the device hardware's native byte order
		vbb_pt.order(ByteOrder.nativeOrder());

		// create a floating point buffer from the ByteBuffer
		vboPoints = vbb_pt.asFloatBuffer();

		// add the coordinates to the FloatBuffer
		vboPoints.put(vbo_points[anchor.ordinal()]);

		// set the buffer to read the first coordinate
		((Buffer) vboPoints).position(0);

		ByteBuffer vbb_uv = ByteBuffer.allocateDirect(vbo_uvs.length * 4);
		vbb_uv.order(ByteOrder.nativeOrder());

		vboUV = vbb_uv.asFloatBuffer();
		vboUV.put(vbo_uvs);
		((Buffer) vboUV).position(0);
	}

	public void setTint(RGBA tint_in)
	{
		tint.r = tint_in.r;
		tint.g = tint_in.g;
		tint.b = tint_in.b;
		tint.a = tint_in.a;
	}

	public void setVisibility(boolean vis_in)
	{
		visible = vis_in;
	}

	public boolean isChildrenVisible()
	{
		return childrenVisible;
	}

	public void setChildrenVisible(boolean childrenVisible)
	{
		this.childrenVisible = childrenVisible;
	}

	public void setX(float x_in)
	{
		position.x = x_in;
	}

	public void setY(float y_in)
	{
		position.y = y_in;
	}

	public void setZ(float z_in)
	{
		position.z = z_in;
	}
	
	public boolean touchAt(XYZ touchPos)
	{
		if (( minBound != null ) && ( maxBound != null ))
		{
			if ((minBound.x <= touchPos.x) && (minBound.y <= touchPos.y) && (maxBound.x >= touchPos.x)
					&& (maxBound.y >= touchPos.y))
				return (true);
		}

		return (false);
	}
	
	// Get current UUID of panel, creating one if not yet set
	public String getUUID()
	{
		if( uuid == null )
			uuid = UUID.randomUUID();
		
		return( uuid.toString() );
	}
	
	// Set UUID from its string form
	public void setUUID( String uuid_in )
	{
		// Throws IllegalArgumentException if the string is not a valid UUID.
		uuid = UUID.fromString(uuid_in);
	}
}
