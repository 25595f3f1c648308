/*
 * A physics-driven ghost enemy: a circle body wanders at random or tracks the paddle, while a
 * Spine animation drives extra box bodies. create leaves it invisible and disabled, with an
 * absolute respawn frame stored in delay. When update reaches that frame, setEnabled(true) sets
 * readyToTeleport and keeps the body inactive and transparent. teleport then places the ghost,
 * activates the body and plays the create and move animations. While enabled, update clamps the
 * speed, bounces the ghost off the play-area edges on every tenth frame and calls move for the
 * chosen strategy. takeLife counts lives down, with a 20-frame hit cooldown, and on the last life
 * disables the ghost and schedules its respawn.
 */
package ixbevik.brik;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysAnimatedBoxes;
import ixbevik.lib.MaPhysScreen;
import ixbevik.libese.App;
import ixbevik.libese.Mel;

public class BGhost extends MaPhysAnimatedBoxes{
	/**
	 * Cap applied by limitSpeed one frame in ten; while enabled, the tighter per-frame maxSpeed
	 * check in update also applies.
	 */
	static final float maxGhostSpeed=95;
	
	static short groupIndex=-1;
	
	int strategy=0;
	int lives=0;
	/**
	 * Absolute frame at which a disabled ghost is re-enabled; update sets it to -1 once used, so
	 * it fires once per scheduling.
	 */
	long delay=100;
	/**
	 * takeLife adds this to the current frame, or three times this in easy mode.
	 */
	int reDelay=200;	// respawn delay after the last life is lost
	boolean enabled=true;
	/**
	 * Frames left during which takeLife ignores hits; takeLife sets it to 20 and update counts it
	 * down.
	 */
	int dontTakeLifeFrames=1;
	
	float maxSpeed=80;
	/**
	 * Set by setEnabled(true); while set, update keeps the body inactive and alpha at 0.
	 */
	boolean readyToTeleport=false;
	
	int inside=0;
	/**
	 * move only steers while this is zero or below.
	 */
	int counter=0;
	
	boolean bodyUpdated=false;
	
	float mass=50;
	
	/**
	 * Radius of the circle body built in rebuildMainBody.
	 */
	final float r;
	
	public BGhost(){
		r=20;
	}
	
	/**
	 * Creates a ghost, inactive
	 * @param atlas
	 * @param frame - current frame
	 * @param type
	 * @param delay
	 * @param strategy - strategy 0 makes it move randomly!
	 */
	public void create(TextureAtlas atlas, long frame, int type, long delay, int strategy){
		
		// Only types 0 and 1 set the scale and size; any other type keeps the current ones but
		// still loads the animations named ghost plus type.
		if (type==0){
			animScale=.4f;
			setWidth(animScale*400);
			setHeight(animScale*475);
		}
		else
		if (type==1){
			animScale=.5f;
			setWidth(animScale* 118);
			setHeight(animScale*104);
		}
		setOriginCenter();
		animShiftX=getOriginX();
		animShiftY=getOriginY();
		
		loadAnimations( atlas, "ghost"+type);
		pushAnimation("create", false, true);
		pushAnimation("move", true, true);
		
		// delay arrives as a relative count and is stored as an absolute frame; for example, frame
		// 500 with delay 300 re-enables the ghost at frame 800.
		this.delay=frame+delay;
		this.strategy=strategy;
		// The stored type is offset by 20, so the rest of the class sees 20 or 21.
		this.type=type+20;
		
		rebuildBody(1);
		getColor().a=0;
		// The body exists but setEnabled(false) deactivates it, so the ghost stays out of play
		// until update reaches delay.
		setEnabled(false);
		
	}
	
	public void teleport(float x, float y){
		setX(x);
		setY(y);
		rebuildBody(1);
		inside=0;
		lives=0;
		// physPredate runs after the position is set directly, as reverseBoundarySpeed also does
		// after clamping.
		physPredate(MaPhys.multiplier);
		enabled=true;
		getColor().a=1;
		body.setActive(true);
		pushAnimation("create", false, true);
		pushAnimation("move", true, true);
	}

	/** Enables or disables ghost
	 * - this should change animations
	 * */
	public void setEnabled(boolean e){
	
		// Enabling does not show the ghost: the rebuilt body stays inactive and alpha stays 0
		// until teleport is called.
		if (e==true){
			readyToTeleport=true;
			rebuildBody(1);
			enabled=true;
			body.setActive(false);
			getColor().a=0;
		}
		else{
			// Disabling plays destroy once and deactivates the main body and every additional
			// body.
			enabled=false;

			pushAnimation("destroy", false, false);
			body.setActive(false);
			
			if (additionalBodies!=null)
			for (int i=0;i<additionalBodies.length;i++){
				additionalBodies[i].setActive(false);
			}
		}
	}
	
	public void pushAnimation(String n, boolean add, boolean loop){
		// For type 21, a new animation clears bodyUpdated, so update flags the body again once the
		// animation loops and alpha is 1.
		if (type==21 ) bodyUpdated=false;
		super.pushAnimation(n, add, loop);
	}
	
	/** Reload bones and boxes for the ghost's physics boxes **/
	@Override
	public void reloadBonesBoxes(){
	
		
		// One bone and one bounding box are loaded per physics box: three for type 20 and two for
		// type 21; other types leave the arrays as they are.
		if (type==20){
			rebuildArrays(3);
			bones[0]=skeleton.findBone("ph-0");
			boxes[0]=(BoundingBoxAttachment)skeleton.getAttachment("ph-0","ph-0");
	
			bones[1]=skeleton.findBone("ph-1");
			boxes[1]=(BoundingBoxAttachment)skeleton.getAttachment("ph-1","ph-1");

			bones[2]=skeleton.findBone("ph-2");
			boxes[2]=(BoundingBoxAttachment)skeleton.getAttachment("ph-2","ph-2");
			
		}
		else
		if (type==21){	
			rebuildArrays(2);
			bones[0]=skeleton.findBone("ph-0");
			boxes[0]=(BoundingBoxAttachment)skeleton.getAttachment("ph-0","ph-0");
			
			bones[1]=skeleton.findBone("ph-1");
			boxes[1]=(BoundingBoxAttachment)skeleton.getAttachment("ph-1","ph-1");
		}
		
		reloadBoneValues();
	}
	
	public void takeLife(long frame, int silver, boolean easy){
		// Hits within 20 frames of the last counted hit are ignored.
		if (dontTakeLifeFrames<=0){
			dontTakeLifeFrames=20;
			lives--;
			// lives is usually 0, so the first counted hit takes it below zero and removes the
			// ghost; type 22 gets 1 life and survives one hit.
			if (lives<0){
				if (silver==0){
					if (Mel.rand(0, 1)==0){ App.playSound("bump1.ogg"); }
					else							  App.playSound("bump2.ogg");
				}
				else{
					App.playSound("l1.ogg");
				}
				setEnabled(false);
				// Respawn comes 200 frames later, or 600 in easy mode; a positive silver replaces
				// both with silver*100, so silver 2 at frame 1000 gives 1200.
				if (easy) delay=reDelay*3+frame;
				else delay=reDelay+frame;
				
				if (silver>0){
					delay=silver*100 + frame;
				}
			}			
			else App.playSound("l1.ogg");
		}
	}
	
	public void reverseBoundarySpeed(){
		boolean changed=false;
		// Bounds are x 5 to 760 and y 10 to 1240; a ghost past a bound is clamped to it, and the
		// velocity on that axis is mirrored.
		if (getX()<5){
			changed=true;
			this.body.setLinearVelocity(-this.body.getLinearVelocity().x, body.getLinearVelocity().y);
			this.setX(5);
		}
		if (getX()>760){
			changed=true;
			this.body.setLinearVelocity(-this.body.getLinearVelocity().x, body.getLinearVelocity().y);
			this.setX(760);
		}
		
		if (getY()>1240){
			changed=true;
			this.body.setLinearVelocity(this.body.getLinearVelocity().x, -body.getLinearVelocity().y);
			this.setY(1240);
		}
		
		if (getY()<10){
			changed=true;
			this.body.setLinearVelocity(this.body.getLinearVelocity().x, -body.getLinearVelocity().y);
			this.setY(10);
		}
		
		// physPredate is called only when a position was clamped.
		if (changed) physPredate(MaPhys.multiplier);
	}
	
	public void limitSpeed(){
		float scaleFactor=1;
		// Scales velocity down while keeping its direction; (120, 0) has length 120, so the factor
		// is 95/120 and the result is (95, 0). Slower velocities are untouched.
		if (this.body.getLinearVelocity().len()>maxGhostSpeed) scaleFactor=maxGhostSpeed/this.body.getLinearVelocity().len();
		
		if (scaleFactor!=1 && scaleFactor!=0){
			this.body.setLinearVelocity(this.body.getLinearVelocity().x*scaleFactor, this.body.getLinearVelocity().y*scaleFactor);
		}
	}
	
	public void update(long frame, BNewGame parentGame){
	
		if (readyToTeleport && body!=null) {
			body.setActive(false);
			getColor().a=0;
		}
		
		// Speed and boundary checks run only on frames where frame%10 is 6.
		if (frame%10==6 && body!=null){
			limitSpeed();
			reverseBoundarySpeed();
		}
		
		if (type==21 && loopAnimation){
			if (alpha==1){		//update only when it's visible
				updateBody=true;
				bodyUpdated=true;
			}
		}
		
		// Once frame reaches delay, delay becomes -1 so this runs once; lives reset, and
		// setEnabled(true) then waits for teleport.
		if (enabled==false && delay>0 && frame>=delay){
			delay=-1;
			lives=0;
			setEnabled(true);
		}
		
		// Without a main body, the additional bodies are destroyed and their slots nulled.
		if (body==null){
			for (int i=0;i<additionalBodies.length;i++) if (additionalBodies[i]!=null){
				MaPhys.destroyBody(additionalBodies[i]);
				additionalBodies[i]=null;
			}
		}	
		else{
			
			if (dontTakeLifeFrames>0) dontTakeLifeFrames--;
			if (enabled){
				
				if (body!=null){
					float scaleFactor=1;
					// Per-frame cap of maxSpeed; a length of 100 is scaled by 0.8.
					if (this.body.getLinearVelocity().len()>maxSpeed) scaleFactor=maxSpeed/this.body.getLinearVelocity().len();
					
					if (scaleFactor!=1 && scaleFactor!=0){
						this.body.setLinearVelocity(this.body.getLinearVelocity().x*scaleFactor, this.body.getLinearVelocity().y*scaleFactor);
					}
				}
				
				
				move(frame, false, parentGame);
			}

		}	
	}
	
	public void move(long frame, boolean moveNow, BNewGame parentGame){
		
		// Steers only when counter is zero or below. Strategies 0 to 3 act on frames divisible by
		// a freshly drawn random period, or when moveNow is set; strategies 4 to 6 act on every
		// call.
		if (counter <=0 && body!=null){
		
			float x=0;
			float y=0;
			
			int rand=Mel.rand(50, 100);
			
			if (strategy==4 || strategy==5 || strategy==6) moveNow=true;
	
			if (frame%rand==0 || moveNow){
				
				if (strategy==0){
					
					// With mass 50, the force reaches up to 1000 sideways and 500 vertically;
					// strategy 1 raises these to 1500 and 750.
					body.applyForceToCenter(Mel.randF(-20*mass, 20*mass), Mel.randF(-10*mass, 10*mass), true);
				}
				else {
				if (strategy==1){
					
					body.applyForceToCenter(Mel.randF(-30*mass, 30*mass), Mel.randF(-15*mass, 15*mass), true);
					
				}
				else{
					if (strategy==2){
						// Strategy 2 sets speed 8 along one of four axis directions; strategy 3
						// picks one of eight, diagonals included.
						int rnd=Mel.rand(0, 3);
						if (rnd==0)
							body.setLinearVelocity(8, 0);
						if (rnd==1)
							body.setLinearVelocity(0, 8);
						if (rnd==2)
							body.setLinearVelocity(0,-8);
						if (rnd==3)
							body.setLinearVelocity(-8,0);
					}
					else if (strategy==3){
						int rnd=Mel.rand(0, 7);
							if (rnd==0){x=0; y=8;}
							else if (rnd==1){x=0; y=-8;}
							else if (rnd==2){x=8; y=0;}
							else if (rnd==3){x=-8; y=0;}
							else if (rnd==4){x=8; y=8;}
							else if (rnd==5){x=8; y=-8;}
							else if (rnd==6){x=-8; y=8;}
							else if (rnd==7){x=-8; y=-8;}
						
						body.setLinearVelocity(x,y);
					}
					else if (strategy==4 && parentGame!=null && parentGame.paddle!=null && parentGame.paddle.body!=null){	//to follow the paddle
					
						
						x=0;
						y=0;
						
							// Steers the ghost's centre toward the paddle's centre and toward
							// paddle y plus 260, with a 10-unit dead zone, using getWidth()/2 on
							// both axes. A ghost centre of 140 against a paddle centre of 400
							// gives x=8 and a velocity of 16.
							if (getX()+getWidth()/2<parentGame.paddle.getX()+parentGame.paddle.getRealWidth()/2-10){
								x=8;
							}
							
							if (getX()+getWidth()/2>parentGame.paddle.getX()+parentGame.paddle.getRealWidth()/2+10){
								x=-8;
							}
							
							if (getY()+getWidth()/2<parentGame.paddle.getY()+260-10){
								y=8;
							}
							
							if (getY()+getWidth()/2>parentGame.paddle.getY()+260+10){
								y=-8;
							}
							
							body.setLinearVelocity(x*2,y*2);
					}
					else if (strategy==5 && parentGame!=null && parentGame.paddle!=null && parentGame.paddle.body!=null){	//to follow the paddle
						x=0;
						y=0;
						
							// Settles the centre 100 right of the paddle centre and at paddle y
							// plus 240.
							if (getX()+getWidth()/2-100<parentGame.paddle.getX()+parentGame.paddle.getRealWidth()/2-10){
								x=8;
							}
							
							if (getX()+getWidth()/2-100>parentGame.paddle.getX()+parentGame.paddle.getRealWidth()/2+10){
								x=-8;
							}
							
							if (getY()+getWidth()/2+20<parentGame.paddle.getY()+260-10){
								y=8;
							}
							
							if (getY()+getWidth()/2+20>parentGame.paddle.getY()+260+10){
								y=-8;
							}
							
							body.setLinearVelocity(x*2,y*2);
					}
					else if (strategy==6 && parentGame!=null && parentGame.paddle!=null && parentGame.paddle.body!=null){	//to follow the paddle
						x=0;
						y=0;
						
							// Mirror of strategy 5: 100 left of the paddle centre, at the same
							// height.
							if (getX()+getWidth()/2+100<parentGame.paddle.getX()+parentGame.paddle.getRealWidth()/2-10){
								x=8;
							}
							
							if (getX()+getWidth()/2+100>parentGame.paddle.getX()+parentGame.paddle.getRealWidth()/2+10){
								x=-8;
							}
							
							if (getY()+getWidth()/2+20<parentGame.paddle.getY()+260-10){
								y=8;
							}
							
							if (getY()+getWidth()/2+20>parentGame.paddle.getY()+260+10){
								y=-8;
							}
							
							body.setLinearVelocity(x*2,y*2);
					}
					
				}
				
				}
			}
			
		}
	}
	
	public void activateBody(boolean act){
		// Only a real change of state is applied. On activation, move runs with moveNow and no
		// game, so strategies 0 to 3 act at once and 4 to 6 skip.
		if (body.isActive()==true && act==false || body.isActive()==false && act==true){
	
			if (additionalBodies!=null)
			for (int i=0;i<additionalBodies.length;i++){
				additionalBodies[i].setActive(act);
			}
			
			body.setActive(act);
	
			if (act){
				move(0,true,null);
			}
		}
	}
		
	@Override
	public void rebuildBodySimple(float runningGS){
	
		super.rebuildBodySimple(runningGS);
		if (additionalBodies!=null)
		for (int i=0;i<additionalBodies.length;i++){
			additionalBodies[i].setActive(true);
			// Additional bodies are tagged with type+20 (40 or 41), unlike the main body, which is
			// tagged with type.
			additionalBodies[i].setUserData(new BBData(type+20,this));
		}
	
		
		updateBody=false;
	}
	
	public void rebuildMainBody(){
		
		// Type 22 gets one extra hit; all others get none.
		lives=0;
		if (type==20){
			lives=0;
		}
		else if (type==21){
			lives=0;
		}
		else if (type==22){
			lives=1;
		}
		
		super.rebuildMainBody();
		
		if (type==21){
			// Circle of radius r (20) and mass 50, with fixed rotation, no gravity and no
			// friction.
			body = MaPhysScreen.phys.addCircle(getX(), getY(), r, mass);
		}
		else{
			body = MaPhysScreen.phys.addCircle(getX(), getY(), r, mass);
		}

		body.setFixedRotation(true);
		body.setGravityScale(0);
		MaPhysScreen.phys.setFriction(body,0);
		
		body.setUserData(new BBData(type,this));
		
	}
	
}
