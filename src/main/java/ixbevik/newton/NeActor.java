package ixbevik.newton;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.physics.box2d.Body;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;

/**
 * An image carried by a Box2D body (its nucleus), optionally drawn by a spine skeleton. A player's
 * character also has idata, which move() drives: walking rolls the wheel by its motor on the
 * ground and sets the speed in the air, in water and in flight; jumps replace the vertical speed.
 * Impulses are in pixels per second (divided by MaPhys.multiplier into metres).
 */
public class NeActor extends MaImage {

	public NeNucleus nucleus;
	public NeInteractData idata;
	public NeAnimated animated;
	public boolean followPhysics = true;			// the actor takes the body's position
	public boolean followPhysicsRotation = true;	// and its angle

	@Override
	public void act(float delta) {
		super.act(delta);
		if (idata!=null) idata.update(this);
		if (nucleus!=null) nucleus.update(this);
		// an inactive body leaves the actor free (a boarded carpet follows its rider)
		if (nucleus==null || nucleus.body==null || nucleus.body.isActive()) updatePosition();
		if (animated!=null) animated.update();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (animated!=null && animated.skeleton!=null) animated.draw(batch, parentAlpha);
		else super.draw(batch, parentAlpha);
	}

	/**
	 * The body sits at the actor's centre, so its position less half the size is the actor's.
	 */
	@Override
	public float positionX() {
		if (nucleus!=null && nucleus.body!=null && followPhysics) return nucleus.body.getPosition().x*MaPhys.multiplier - getWidth()/2;
		return getX();
	}

	@Override
	public float positionY() {
		if (nucleus!=null && nucleus.body!=null && followPhysics) return nucleus.body.getPosition().y*MaPhys.multiplier - getHeight()/2;
		return getY();
	}

	public float centerX() { return positionX() + getWidth()/2; }
	public float centerY() { return positionY() + getHeight()/2; }

	public void updatePosition() {
		if (nucleus!=null && nucleus.body!=null && followPhysics) {
			setX(positionX());
			setY(positionY());
			if (followPhysicsRotation) setRotation((float)Math.toDegrees(nucleus.body.getAngle()));
		}
	}

	/**
	 * Brings the body to the actor: by speed when the nucleus follows the actor, else at once.
	 */
	public void updateNucleus() {
		if (nucleus==null || nucleus.body==null) return;
		float x = (getX()+getWidth()/2)/MaPhys.multiplier, y = (getY()+getHeight()/2)/MaPhys.multiplier;
		float a = (float)Math.toRadians(getRotation());
		if (nucleus.followActor!=0) nucleus.followTo(x, y, a);
		else transformNucleus(x, y, a);
	}

	/**
	 * Moves the actor and its body (with the wheel) to x,y.
	 */
	public void setPos(float x, float y) {
		setPosition(x, y);
		if (nucleus!=null && nucleus.body!=null) transformNucleus((x+getWidth()/2)/MaPhys.multiplier, (y+getHeight()/2)/MaPhys.multiplier, nucleus.body.getAngle());
	}

	void transformNucleus(float x, float y, float a) {
		Body b = nucleus.body;
		if (nucleus instanceof NeNucleusWheeled && ((NeNucleusWheeled)nucleus).wheel!=null) {
			Body w = ((NeNucleusWheeled)nucleus).wheel;
			w.setTransform(w.getPosition().x + x - b.getPosition().x, w.getPosition().y + y - b.getPosition().y, w.getAngle());
		}
		b.setTransform(x, y, a);
	}

	public void set(float x, float y, float w, float h, float rot) {
		setX(x);
		setY(y);
		setWidth(w);
		setHeight(h);
		setRotation(rot);
		setOriginCenter();
	}

	public void stop() {
		if (nucleus==null || nucleus.body==null) return;
		nucleus.setVelocityX(0);
		nucleus.setVelocityY(0);
		nucleus.setVelocityAngular(0);
		if (nucleus instanceof NeNucleusWheeled && ((NeNucleusWheeled)nucleus).motor!=null) ((NeNucleusWheeled)nucleus).motor.setMotorSpeed(0);
	}

	/**
	 * Adds ix to the horizontal speed and sets the vertical one to iy (when given). A character
	 * jumps only from jumps==0, and is then in a jump (jumps 1000) until it lands.
	 */
	public void doFirstJump(float ix, float iy) {
		if (nucleus==null || nucleus.body==null) return;
		if (idata!=null) {
			if (idata.jumps!=0) return;
			idata.jumps = 1000;
			idata.lastJump = 0;
			idata.jumpIsHeld = true;
			idata.state = NeActorState.Jumping;
		}
		push(nucleus.body, ix, iy);
		if (nucleus instanceof NeNucleusWheeled && ((NeNucleusWheeled)nucleus).wheel!=null) push(((NeNucleusWheeled)nucleus).wheel, ix, iy);
	}

	void push(Body b, float ix, float iy) {
		b.setLinearVelocity(b.getLinearVelocity().x + ix/MaPhys.multiplier, iy!=0 ? iy/MaPhys.multiplier : b.getLinearVelocity().y);
	}

	/**
	 * Gravity and damping for water, quicksand, flight or the open air; called as the character
	 * enters or leaves a field.
	 */
	public void actionSwims() {
		if (idata==null || nucleus==null || nucleus.body==null) return;
		float gravity = 1, damping = idata.normalDamping;
		if (idata.inWater>0) { gravity = idata.swimGravity; damping = idata.waterDamping; }
		else if (idata.inQuickSand>0) { gravity = idata.quickSandGravity; damping = idata.quickSandDamping; }
		else if (idata.inFlight>0) gravity = idata.flyGravity;
		nucleus.setGravity(gravity);
		nucleus.body.setLinearDamping(damping);
		if (nucleus instanceof NeNucleusWheeled && ((NeNucleusWheeled)nucleus).wheel!=null) ((NeNucleusWheeled)nucleus).wheel.setLinearDamping(damping);
	}

	/**
	 * Hook before a jump; true when it took the jump itself.
	 */
	public boolean actionJumpUp() { return false; }

	/**
	 * Hook after a move (sudden for jumps and hits).
	 */
	public void actionMoved(boolean sudden) { }

	/**
	 * One move of the player's input, given every frame: value is the strength of a walk (0..1).
	 */
	public void move(NeMoveType move, NeIActorReaction reaction, float value) {
		if (idata==null || nucleus==null || nucleus.body==null || idata.lives<0) return;
		Body body = nucleus.body;
		boolean swims = idata.inWater>0 || idata.inQuickSand>0;
		boolean flies = idata.inFlight>0 || idata.bubbled;
		boolean ground = idata.touchedEarth>=0 && !swims && !flies;
		if (ground && idata.jumps==0) idata.jumpsCount = 0;
		if (idata.attacking==0 && (idata.state==NeActorState.Hitting || idata.state==NeActorState.Hitting2)) idata.state = NeActorState.Standing;
		float v;
		switch (move) {
		case WalkLeft:
		case WalkRight:
			v = move==NeMoveType.WalkLeft ? -value : value;
			if (animated!=null && animated.skeleton!=null) animated.skeleton.setFlipX(v<0);
			if (idata.bubbled) v *= idata.bubbledSpeed;
			else if (flies) v *= idata.flySpeed;
			else if (swims) v *= idata.swimWalkSpeed;
			else if (ground) v *= idata.walkSpeed;
			else v *= body.getLinearVelocity().y>0 ? idata.riseWalkSpeed : idata.dropWalkSpeed;
			walk(v, ground);
			if (ground) { animate("walk", true); actionMoved(false); }
			else if (swims) animate("swim", true);
			break;
		case WalkUp:
		case WalkDown:
			v = move==NeMoveType.WalkUp ? value : -value;
			if (flies || swims) nucleus.setVelocityY(v*(idata.bubbled ? idata.bubbledSpeed : flies ? idata.flySpeed : idata.swimWalkSpeed));
			else if (v<0 && idata.touchedEarth<0 && idata.droppingDown==0) {
				// a dive from the air: falls at full speed, passing what it lands on for a moment
				idata.droppingDown = 15;
				nucleus.setVelocityY(-idata.limitSpeed);
			}
			break;
		case NoMove:
		case NoButton:
			if (ground) {
				walk(0, true);
				if (idata.state!=NeActorState.Hitting && idata.state!=NeActorState.Hitting2) { idata.state = NeActorState.Standing; animate("stand", true); }
			} else if (swims) { walk(0, true); animate("swim", true); }
			break;
		case JumpUp:
			if (actionJumpUp()) break;
			NeNucleusWheeled wheeled = nucleus instanceof NeNucleusWheeled ? (NeNucleusWheeled)nucleus : null;
			if (swims || flies) {
				idata.jumps = 0;
				doFirstJump(0, flies ? idata.flyJumpImpulse : idata.inWater>0 ? idata.swimJumpImpulse : idata.quickSandJumpImpulse);
			} else if (idata.jumps==0 && idata.touchedEarth>-idata.allowedAirtimeTillJump) {
				doFirstJump(0, idata.jumpImpulse1);
				idata.jumpsCount = 1;
			} else if (idata.wallBounce && wheeled!=null && (wheeled.leftTouching || wheeled.rightTouching)) {
				// bounces off the wall it touches, free of the speed limit of touching it
				float side = wheeled.leftTouching ? 1 : -1;
				wheeled.leftTouching = wheeled.rightTouching = false;
				idata.jumps = 0;
				doFirstJump(side*idata.wallJumpImpulseX - body.getLinearVelocity().x*MaPhys.multiplier, idata.wallJumpImpulseY);
				if (animated!=null && animated.skeleton!=null) animated.skeleton.setFlipX(side<0);
			} else if (idata.jumpImpulse2>0 && idata.jumpsCount==1) {
				idata.jumps = 0;
				doFirstJump(0, idata.jumpImpulse2);
				idata.jumpsCount = 2;
			} else break;
			if (!swims) animate("jump", false);
			actionMoved(true);
			break;
		case JumpHeld:
			// gliding while the jump is held on the way down
			if (!swims && !flies && idata.touchedEarth<0 && body.getLinearVelocity().y<0)
				nucleus.setVelocityY(body.getLinearVelocity().y + idata.glideImpulse/MaPhys.multiplier);
			break;
		case UnJump:
			// a jump let go early ends lower
			if (idata.jumpIsHeld && !swims && !flies && body.getLinearVelocity().y>0) nucleus.setVelocityY(body.getLinearVelocity().y/2);
			idata.jumpIsHeld = false;
			break;
		case Hit:
		case Hit2:
			if ((idata.hits || idata.shoots) && idata.attacking==0) {
				idata.attacking = 30;
				idata.state = move==NeMoveType.Hit ? NeActorState.Hitting : NeActorState.Hitting2;
				if (animated!=null) animated.pushAnimation(move==NeMoveType.Hit ? "hit" : "hit2", false, false, 1);
				actionMoved(true);
				if (this instanceof NeCharacter) reaction.doHit((NeCharacter)this, move==NeMoveType.Hit ? 1 : 2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On the ground the wheel's motor rolls it at speed v; elsewhere the body is given the speed.
	 */
	void walk(float v, boolean ground) {
		if (nucleus instanceof NeNucleusWheeled && ((NeNucleusWheeled)nucleus).motor!=null && ((NeNucleusWheeled)nucleus).wheel!=null) {
			NeNucleusWheeled w = (NeNucleusWheeled)nucleus;
			w.motor.enableMotor(true);
			w.motor.setMotorSpeed(-v/w.wheel.getFixtureList().get(0).getShape().getRadius());
			if (!ground) w.setVelocityX(v);
		} else nucleus.setVelocityX(v);
	}

	void animate(String name, boolean loop) {
		if (animated!=null) animated.pushAnimation(name, false, loop);
	}
}
