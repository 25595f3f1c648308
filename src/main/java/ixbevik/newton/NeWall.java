/*
 * Pairs a bordered rectangle with a physics body, held in nucleus, that can follow a scene actor.
 * setAnchor records both starting positions in pixels. update then drives the body by velocity
 * toward its start plus the anchor's displacement since then.
 */
package ixbevik.newton;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.MsiBorder;

public class NeWall extends MsiBorder {

	public NeNucleus nucleus;
	public String name;
	public Fixture bottom, detector; 
	public String onmouseout,onmouseover;
	
	Actor anchor;
	Vector2 initialpos;
	Vector2 initialanchor;
	NeElementType type;
	boolean rotate = false;
	int category = 0;
	
	public NeWall(float x,float y, float w, float h) {
		super(x, y, w, h);
		
		
	}
	
	/**
	 * Needs nucleus and its body to be set already; the body position is stored in pixels as
	 * metres times MaPhys.multiplier.
	 */
	public void setAnchor(Actor anchor){
		this.anchor = anchor;
		initialanchor = new Vector2(anchor.getX(),anchor.getY());
		initialpos = new Vector2(nucleus.body.getPosition().x*MaPhys.multiplier,nucleus.body.getPosition().y*MaPhys.multiplier);
	}
	
	/**
	 * Compares the body centre, not its top edge, with the actor's position in metres; false when
	 * either side lacks a body.
	 */
	public boolean isActorAbove(NeActor actor){
		boolean ret = false;
		
		if(nucleus!=null && actor.nucleus!=null && actor.nucleus.body!=null && nucleus.body !=null){
			if(nucleus.body.getPosition().y<=actor.positionY()/MaPhys.multiplier) ret = true;
		}
		
		
		return ret;
	}

	
	public void update(){
		
		if(anchor!=null){
			
			float xx = initialpos.x+(anchor.getX()-initialanchor.x);
			float yy = initialpos.y+(anchor.getY()-initialanchor.y);
			
			// rotating walls follow the anchor by their centre
			
			if(rotate){
				xx += width/2f;
				yy += height/2f;
			}
			
			if(nucleus!=null && nucleus.body!=null){
				// The gap in metres times 45 becomes the velocity; with a 1/60 s step the body
				// covers 0.75 of the gap per step, e.g. a 0.2 m gap gives 9 m/s and a 0.15 m move.
				nucleus.body.setLinearVelocity( (xx/MaPhys.multiplier-nucleus.body.getPosition().x)*45f,  (yy/MaPhys.multiplier-nucleus.body.getPosition().y)*45f );
				if(rotate){
					// Body at 10 degrees and anchor at 30 give abs(160) % 360 - 180 = -20, negated
					// to rr = 20, turning the body toward the anchor.
					float rr = -((float)( Math.abs(Math.toDegrees(nucleus.body.getAngle())-anchor.getRotation()+180)%360 ) - 180);
					if(rr<0){
						nucleus.body.setAngularVelocity(rr*60f/MaPhys.multiplier);
					}else{
						nucleus.body.setAngularVelocity(rr*60f/MaPhys.multiplier);
					}
				}
			}
		}
		
		
		
		
	}
	
	public void setName(String name){
		this.name = name;
	}
	
}
