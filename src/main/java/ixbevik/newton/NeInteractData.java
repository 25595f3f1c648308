package ixbevik.newton;

import com.badlogic.gdx.math.Vector2;

import ixbevik.lib.simple.Msi;

public class NeInteractData {
	
	public float flyJumpImpulse;
	public float flyGravity;
	public float flySpeed;
	public NeInteractFlyType flyType;
	
	public float waterDamping;
	public float swimGravity;
	public float swimJumpImpulse;
	public float swimWalkSpeed;
	
	public float walkSpeed;
	public float dropWalkSpeed;
	public float heavydropWalkSpeed;
	public float riseWalkSpeed;
	public float glideImpulse;
	
	public float wallJumpImpulseX; // when bouncing off a wall
	public float wallJumpImpulseY;
	public boolean wallBounce;     // enable bouncing off walls
	
	public int maxLives;
	
	public int balanceFrames = 0;   // nucleus balanced frames
	public boolean hits;        // hits others
	public boolean hits2;       // hits others from the upper side
	
	public boolean shoots;      // can shoot
	public boolean shoots2;     // shoots downward
	public int shotLife;        // how long does the shot last
	public float shotSpeed;     // what's the speed of the shot
	public String shotName;     // what's the sprite of the shot
	
	public int hitcount;   // can hit others (how many times)
	
	public float jumpImpulse1, jumpImpulse2;
	public float jumpImpulseSmall; // when jumping from a ledge
	public NeControlType controltype = NeControlType.Joystick;
	public NeActorState state;
	public int touchedEarth;        // how long is the character touching the ground
	boolean isTouchingEarth;  // set on contact, cleared at the end of each update
	public int accumulated; // how much did the input accumulate since last jump
	public int accumulateLimit;
	public int jumps;       // how much jumps performed since touching the ground
	public boolean jumpIsHeld;      // for variable jump height
	int lastJumpDirection = 0;
	
	public int forcedMovement; // how long to move one way (in idle animation mode)
	public int forcedContinuity;
	
	// recent centre positions, shifted every 21 frames
	Vector2[] oldpos = new Vector2[10];
	
	int sound = 0;
	boolean wasSound = false;
	
	
	public float limitSpeedWhenTouching; //limits speed when the wheels touch something
	public float limitSpeedWhenFloating; //limits speed when floating
	public float limitSpeed;
	public float jumpsCount;
	
	public float quickSandGravity; // gravity when in quick sand, for example 0.5f
	public float quickSandDamping;
	public float quickSandJumpImpulse;
	public float quickSandAttackForce;
	public int quickSandFrames, quickSandFramesCurrent;
	public int inQuickSand = 0; // when being in quick sand

	public float normalDamping; //when walking or jumping
	public float waterAttackForce;
	public int waterFrames, waterFramesCurrent;
	public int inWater = 0; // if sunk in water
	public int inFlight = 0; // can fly
	public int attacking = 0; // for combat (attacking)
	public float automoveDirection = 1; // when automove is enabled
	public float automoveDirectionNew = 1; // when automove is enabled
	public float health = 100;
	
	public int automovePause = 0;  // how long with 0 velocity
	public int automovePauseLength; // how long should the pause after changing direction be
	public int automoveLockDirection = 0; // how many frames the direction stays locked
	public int blinking = 0;
	int jumpHit; // frames counted since the jump hit
	
	public int lastJump; // when last jumped
	public int allowedAirtimeTillJump = 5;
	public int lives;
	
	public boolean dropDownAsHit = false;
	public boolean bubbled = false;
	public float bubbledSpeed;
	public int droppingDown = 0;
	
	final static int jumpPreFrames=18;
	final static int maxForceFrames=35;
	
		
	/**
	 * A turn in either direction restarts the pause only when no pause is running.
	 */
	public void setAutomoveDirection(float direction) {
		if (automovePause==0 && (direction>0 && automoveDirection<0 || direction<0 && automoveDirection>0)) {
			automovePause = automovePauseLength;
		}
		// The direction changes only on the call where automovePause is exactly 1, and this method
		// never counts the pause down.
		if (automovePause==1) {
			automoveDirection = direction;
		}
	}
		
	/**
	 * Counters restart saturated: lastJump at its cap of 100, forcedMovement and forcedContinuity
	 * at maxForceFrames, and touchedEarth far into the airborne range.
	 */
	public void clear(){
		accumulated = 0;
		jumps = 0;
		hitcount = 0;
		touchedEarth = -100;
		isTouchingEarth = false;
		lastJump = 100;
		forcedMovement = 35;
		forcedContinuity = 35;
		automovePause=0;
		automoveDirection=1;
	}
	
	public int walkFrame = 0; //which frame of the rotations (walking) image
	
	/**
	 * Call once per frame. Counters and hazard damage come first, then position history, ground
	 * tracking and the speed clamp.
	 */
	public void update(NeActor parent) {
		if (automoveLockDirection>0) automoveLockDirection--;
		if (droppingDown>0) droppingDown--;
		// sound survives a frame only if wasSound was set since the previous update.
		if (!wasSound) sound=0;
		wasSound = false;
		
		if (inQuickSand>0) {
			// Damage lands once the counter passes quickSandFrames. For example, 30 gives a hit
			// every 31 frames in sand. Leaving the sand resets the count, so re-entering starts a
			// full period.
			quickSandFramesCurrent++;
			if(quickSandFramesCurrent>quickSandFrames) {
				quickSandFramesCurrent=0;
				if (parent instanceof NeCharacter) {
					NeCharacter ch=(NeCharacter) parent;
					ch.attacked(quickSandAttackForce);
					Msi.addToDo("character:hurt", parent);
					Msi.addToDo("character:updateLives", parent);
				}
			}
		}
		else quickSandFramesCurrent=0;
		if (inWater>0) {
			waterFramesCurrent++;
			if(waterFramesCurrent>waterFrames) {
				waterFramesCurrent=0;
				if (parent instanceof NeCharacter) {
					NeCharacter ch=(NeCharacter) parent;
					ch.attacked(waterAttackForce);
					Msi.addToDo("character:hurt", parent);
					Msi.addToDo("character:updateLives", parent);
				}
			}
		}
		else waterFramesCurrent=0;
		
		// The first call fills every slot with the current centre so no slot is ever null. Later
		// shifts run from the end backwards, so each slot copies its neighbour before that
		// neighbour is overwritten, and the oldest position drops off.
		if (oldpos[0] == null) {
			for (int i = 0; i < oldpos.length; i++) {
				oldpos[i] = new Vector2(parent.getCenterX(), parent.getCenterY());
			}
		} else if (Msi.currentFrame % 21 == 1) {
			for (int i = oldpos.length -2; i >= 0; i--) oldpos[i+1].set(oldpos[i]);
			oldpos[0].set(parent.getCenterX(), parent.getCenterY());
		}
		
		//when touching earth increase
		if (isTouchingEarth) {
			hitcount = 0;
		if (touchedEarth<0) touchedEarth = 0;
		else touchedEarth++;
		} else {
			if (touchedEarth>0) touchedEarth = -1;
			else  {
				touchedEarth--;
			}
		}
		if (jumpHit>=0) jumpHit++;
		if (touchedEarth>=0) {
			// A jumps value of 1000 is cleared only on the ground and more than 5 frames after the
			// last jump.
			if (jumps==1000 && lastJump>5) jumps = 0;
		}
		if (lastJump<100) lastJump++;
		// These counters stop at their caps, so long idle periods never overflow them.
		if (forcedMovement<maxForceFrames) forcedMovement++;
		if (forcedContinuity<maxForceFrames) forcedContinuity++;
		
		// Each axis is clamped to ±limitSpeed on its own, so diagonal speed can reach about 1.41
		// times the limit. For example, a limit of 10 allows about 14.1.
		if (parent.nucleus!=null && parent.nucleus.body!=null) {
			float limitSpeed = this.limitSpeed;
			if (parent.nucleus instanceof NeNucleusWheeled
					&& (((NeNucleusWheeled)parent.nucleus).leftTouching
					|| ((NeNucleusWheeled)parent.nucleus).rightTouching)
				)
				limitSpeed = limitSpeedWhenTouching;
				
			if (parent.nucleus.body.getLinearVelocity().y>limitSpeed) {
				parent.nucleus.body.setLinearVelocity(parent.nucleus.body.getLinearVelocity().x, limitSpeed);
			} else
			if (parent.nucleus.body.getLinearVelocity().y < -limitSpeed) {
				parent.nucleus.body.setLinearVelocity(parent.nucleus.body.getLinearVelocity().x, -limitSpeed);
			}
			
			if (parent.nucleus.body.getLinearVelocity().x>limitSpeed)  {
				parent.nucleus.body.setLinearVelocity(limitSpeed, parent.nucleus.body.getLinearVelocity().y);
			} else
			if (parent.nucleus.body.getLinearVelocity().x < -limitSpeed) {
				parent.nucleus.body.setLinearVelocity(-limitSpeed, parent.nucleus.body.getLinearVelocity().y);
			}
		}
		
		// This is cleared last, so a contact reported before the next update is seen by that
		// update.
		isTouchingEarth = false;
		
	}
}
