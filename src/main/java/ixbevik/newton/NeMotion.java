/*
 * Drives the per-frame movement, facing, shooting and jumping of one game actor according to its
 * NeMotionType. init() reads tuning values from the actor's variables and configures the physics
 * body for the chosen type. update() is then called each frame: it dispatches through a switch to
 * one behaviour helper, then optionally steers the body along the last arrow element recorded in
 * arrowType/dirArrows. The fields directionX, directionOld, directionHelper and helper are shared
 * scratch state whose meaning depends on the active type, so the fields actor and type (and
 * rectangle for the wall-following types) must be set before init() and update() run.
 */
package ixbevik.newton;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.ActionMoveCircular;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.MaVariables;
import ixbevik.lib.simple.MsiStatus;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;

public class NeMotion {

    /**
     * Sentinel values for delay: init() replaces each of them with a value derived from chance or
     * from the actor's position, so actors sharing a frequency can fire on different frames.
     */
    public static final int randomDelay = -1, xDelay = -2, antixDelay = -3, yDelay = -4, antiyDelay = -5;

    /**
     * Per-motion speed factors read in init() from the "speedx"/"speedy" variables;
     * followwallrotate reuses them to store the actor's original animation shift.
     */
    protected float speedx, speedy;
	public NeActor actor;
	/**
	 * Bounds that FollowWall and FollowWallRotate circle along; both types need it to be set.
	 */
	public NeWall rectangle;
	public float speed;
	/**
	 * frequency is the length in frames of a firing or jumping cycle, and delay is the remainder
	 * of game.frame % frequency at which the action happens.
	 */
	public int frequency, delay;
	public NeMotionType type;
    /**
     * Reusable vector for arrow steering, so no new Vector2 is allocated each frame.
     */
    Vector2 helperVector = new Vector2();
	boolean fx = false, fy = false;


    /** Whether the actor's movement is steered by the arrow element it touched (see arrowType) */
    boolean followsArrows = true;
    /**
     * Frames spent under the current arrow's influence; it starts the ArrowStop wait, grows the
     * ArrowCurve drift and starts the ArrowRound orbit.
     */
    public int  arrowCount = 0;
    /**
     * Direction (or, for ArrowRound, the centre point) taken from the arrow element; a zero vector
     * disables the directional arrow branches.
     */
    Vector2 dirArrows=new Vector2(0,0);
    float dirAngle=0;
    /**
     * When true, arrow steering waits until eyeSightPoint lies inside the camera's centre area;
     * update() clears it after the first match, so the gate applies only once.
     */
    public boolean onlyWhenInEyeSight = false;
    Vector2 eyeSightPoint = new Vector2(0,0);
    NeElementType arrowType;

    public boolean onlyWhenInField = false;
	/**
	 * Scales the arrow-driven speed; FlyAway sets it from how far the first character is from the
	 * actor.
	 */
	public float speedMultiplier = 1;
	 public boolean ignoreNext=false;
    /**
     * When false, flipToCharacter leaves the actor's facing alone.
     */
    public boolean flip = true;
    /**
     * Frame counter reused by walkwithpauses, walkandjump, offuntilclose, dash and roll; its
     * meaning depends on the active type.
     */
    public float helper = 0;

    public MaVariables variables = new MaVariables();

    /**
     * directionX starts at -1 and is either a direction sign, a jump timer or a trigger flag,
     * depending on type. directionOld stores either the previous direction, the starting Y of an
     * orbit, or the one-time setup flag of followwallrotate.
     */
    public int directionX =-1, directionY=0, directionOld=0, directionHelper=0;
    Vector2 dir = new Vector2(0,0);

	/**
	 * Read from "projectile:alwaysshoot"; it lets shoot() fire while the actor is off camera and
	 * marks spawned projectiles to be kept off screen.
	 */
	private boolean shootAlsoOutsideScreen = false;

	/**
	 * While true, update() returns at once, skipping both movement and arrow steering.
	 */
	public boolean paused = false;

	/**
	 * Base hook that reports the attack as not handled by returning false.
	 */
	public boolean attacked(float force, int frombonetag){ return false; } ;

    /**
     * Replaces physics movement with an endless circular scene2d action around the actor's current
     * position. The actor is first advanced by a delta of 100 and its actions cleared, the nucleus
     * is made static, followPhysics is switched off, and any wheel is deactivated. The last
     * argument 250 / speed needs a nonzero speed; for example, speed 5 gives 50. directionOld
     * keeps the starting Y so that update() can choose facing by whether the actor is above or
     * below it.
     */
    public void initFlyAround(float maxshaky){
        if (actor.nucleus!=null) {
			actor.act(100);
			actor.clearActions();
			actor.nucleus.setStatic();
            actor.followPhysics = false;
            actor.addAction(Actions.forever(ActionMoveCircular.actionCircle(actor.getX(), actor.getY(), maxshaky, 1, false, 250 / (speed))));
            if (actor.nucleus instanceof NeNucleusWheeled){
				NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
				if (nn.wheel!=null) nn.wheel.setActive(false);
			}
            directionOld = (int) actor.getY();

        }
    }



    /**
     * Must run once after actor and type are set and before update(). NeActorPlus actors supply
     * frequency (default 60), delay (default 1), delaystep (default 10), flip and speedx/speedy
     * from their variables. The type-specific branches below change the body type, gravity,
     * damping and wheel state, and several cast to NeActorPlus or use actor.nucleus directly, so
     * those types need an actor of that kind with a nucleus.
     */
    public void init(){
        if (actor instanceof NeActorPlus){
            shootAlsoOutsideScreen = ((NeActorPlus) actor).variables.getBoolean("projectile:alwaysshoot", false);
            frequency = ((NeActorPlus) actor).variables.getInt("frequency", 60);
            delay = ((NeActorPlus) actor).variables.getInt("delay", 1);
            float delaystep = ((NeActorPlus) actor).variables.getFloat("delaystep", 10);

            // Position-based delays spread firing across actors by location. Example for xDelay
            // with x = 123, delaystep 10 and frequency 60: 1230 % 60 = 30, so delay becomes 30.
            // The anti variants negate the position before taking the remainder, and abs keeps the
            // result non-negative.
            if (delay==randomDelay) delay = Mel.rand(0,frequency-1);
            else if (delay==xDelay) delay= (int) Math.abs(actor.getX()*delaystep%frequency);
            else if (delay==antixDelay) delay= (int) Math.abs(-actor.getX()*delaystep%frequency);
            else if (delay==yDelay) delay= (int) Math.abs(actor.getY()*delaystep%frequency);
            else if (delay==antiyDelay) delay= (int) Math.abs(-actor.getY()*delaystep%frequency);

            flip = ((NeActorPlus) actor).variables.getBoolean("flip", true);

            speedx = ((NeActorPlus) actor).variables.getFloat("speedx", 1);
            speedy = ((NeActorPlus) actor).variables.getFloat("speedy", 1);
        }

        // The body stays inactive until update() sees the actor on screen and pushes it left.
        if (type==NeMotionType.FloatLeftOnSight) actor.nucleus.body.setActive(false);

        if (type== NeMotionType.FollowWallRotate || type== NeMotionType.FollowWall){
            actor.nucleus.setKinematic();
            actor.followPhysics = true;
        }
        else if (type== NeMotionType.Swing){
            // For Swing, directionOld is set to 1 and speed is reused as the size of the swing
            // correction impulse instead of a travel speed.
            directionOld = 1;
            actor.nucleus.body.setGravityScale(((NeActorPlus) actor).variables.getFloat("swing:gravity", 0.4f));
            speed = ((NeActorPlus) actor).variables.getFloat("swing:corrections", 1);
        }
        else if (type== NeMotionType.FlyLeftRight || type==NeMotionType.FlyUpDown) {
            // Flying types ignore gravity, get damping 1 so that velocity decays, and have wheel
            // and motor switched off so only body velocity moves them.
            actor.followPhysics = true;
            if (actor.nucleus!=null) {
                actor.nucleus.body.setGravityScale(0);
                actor.nucleus.body.setLinearDamping(1);
                if (actor.nucleus instanceof NeNucleusWheeled){
                    NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
                    if (nn.wheel!=null) {
                        nn.wheel.setActive(false);
                        nn.motor.enableMotor(false);
                    }
                }
            }
        }
        else if (type== NeMotionType.WalkGhost){
            // Ghost walkers start at their "speedy" speed; walkghost switches between "speedx" and
            // "speedy" as they vanish and reappear.
            if (actor instanceof NeMonster){
                NeMonster nm = (NeMonster) actor;
                speed = nm.variables.getFloat("speedy", speed);
            }
        }
	    else
		    if (type== NeMotionType.FlyAroundWiderGhost || type==NeMotionType.FlyAroundWiderGhostShoot){
			    if (actor instanceof NeMonster){
				    NeMonster nm = (NeMonster) actor;
				    speed = nm.variables.getFloat("speedy", speed);
			    }
            // The radius passed to initFlyAround sets how far the circle strays: 50 for the wider
            // variants, 20 for FlyAround, 8 for FlyAroundNarrower.
            initFlyAround(50);
		    }
	    else
		    if (type==NeMotionType.FlyAround) initFlyAround(20);
	    else
		    if (type==NeMotionType.FlyAroundNarrower) initFlyAround(8);
	    else
		    if (type==NeMotionType.FlyAroundWider) initFlyAround(50);
	    else
		    if (type== NeMotionType.FlyAndAttack){
				 actor.followPhysics = true;
				 actor.nucleus.body.setGravityScale(0);
				 actor.nucleus.body.setLinearDamping(1);
				 if (actor.nucleus instanceof NeNucleusWheeled){
					   NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
					   if (nn.wheel!=null) nn.wheel.setActive(false);
				 }
            // Chasing and attacking flyers ignore arrow elements, while FlyAway keeps following
            // them so arrows can set its path.
            followsArrows = false;
            } else
		if (type== NeMotionType.FlyAway){
			 actor.followPhysics = true;
			 actor.nucleus.body.setGravityScale(0);
			 actor.nucleus.body.setLinearDamping(1);
			 if (actor.nucleus instanceof NeNucleusWheeled){
				   NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
				   if (nn.wheel!=null) nn.wheel.setActive(false);
			 }
            followsArrows = true;
            } else
		if (type== NeMotionType.FlyChase){
			actor.followPhysics = true;
			actor.nucleus.body.setGravityScale(0);
			actor.nucleus.body.setLinearDamping(1);
			if (actor.nucleus instanceof NeNucleusWheeled){
				NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
				if (nn.wheel!=null) nn.wheel.setActive(false);
			}
			followsArrows = false;
		}

    }



    /**
     * True when the character's centre Y lies in a band from half a height below the actor's Y up
     * to one full height above its centre; horizontal distance is not considered.
     */
    public boolean isInSight(NeCharacter nc, NePlatformerGame game){
		return (nc.getCenterY()> actor.getY()-actor.getHeight()/2 && nc.getCenterY()<actor.getCenterY()+actor.getHeight());
    }

	public void isReadyToJumpOnSight(NePlatformerGame game){
		if (game.elements.smartcamera.area.contains(actor.getX(), actor.getY())){
			NeCharacter nc = game.elements.characters.get(0);
		}
	}

	/**
	 * Changes visibility from the monster's blinking counter, which is compared to 5, 30 and 1
	 * each frame. At 5 the monster goes invisible, switches to its "speedx" speed, and blinking is
	 * set back to blinkingTime. At 30 the green and blue colour channels drop to 0.2. At 1 it
	 * returns to Normal at its "speedy" speed with full colour. A health of exactly -1000 marks it
	 * Dead before any of these checks.
	 */
	public void walkghost(NePlatformerGame game){
		NeMonster nh = (NeMonster) actor;
		if (nh.health==-1000) nh.state=NeActorState.Dead;
		else if (nh.blinking==5){
			if (nh.state!=NeActorState.Invisible){
				actor.animated.pushAnimation("invisible", false, true);
				speed = ((NeMonster) actor).variables.getFloat("speedx", speed);
				nh.state=NeActorState.Invisible;
				game.playSound(NeSoundType.MonsterOff, nh.getName());
				nh.blinking=nh.blinkingTime;
			}
		} else
			if (nh.blinking==30){
				nh.getColor().g=0.2f;
				nh.getColor().b=0.2f;
			}
		else
			if (nh.blinking==1){

				actor.animated.pushAnimation("stand", false, true);
				speed = ((NeMonster) actor).variables.getFloat("speedy", speed);
				nh.state=NeActorState.Normal;

				game.playSound(NeSoundType.MonsterOn, nh.getName());
				nh.getColor().g=1;
				nh.getColor().b=1;

			}
	}



    /**
     * Fires at most one projectile per frequency-cycle, only while the actor is inside the camera
     * area or shootAlsoOutsideScreen is set. The target is a random character from 0 to
     * game.multiplayer-1. With onSight, the shot also requires isInSight on that character. The
     * actor is cast to NeActorPlus, so only such actors may use a shooting type.
     */
    public void shoot(NePlatformerGame game, boolean onSight){
		if (game.elements.smartcamera.area.contains(actor.getX(), actor.getY()) || shootAlsoOutsideScreen) {
			NeCharacter nc = game.elements.characters.get(Mel.rand(0,game.multiplayer-1));

			NeActorPlus ap = (NeActorPlus) actor;


			// Dead monsters and fully transparent actors do not shoot.
			if (!(actor instanceof NeMonster) || (!((NeMonster) actor).isDead()) && actor.getColor().a != 0) {

				// The "preshoot" animation plays 40 frames before the shot in the same cycle.
				// Example with frequency 60 and delay 50: preshoot at remainder 10, shot at
				// remainder 50.
				if (game.frame % frequency == delay-40 && (!onSight || isInSight(nc, game))
						&& ap.animated!=null && ap.animated.hasAnimation("preshoot")){
					ap.animated.pushAnimation("preshoot", false, false);
					ap.animated.pushAnimation("stand", true, true);
				}

				if (game.frame % frequency == delay && (!onSight || isInSight(nc, game))) {

					// Each on-sight shot increments the shared seen statistic.
					if (onSight) game.elements.stats.seen++;

					game.playSound(NeSoundType.MonsterShoot, actor.getName());
					if (ap.animated!=null && ap.animated.skeleton!=null &&
							ap.animated.sd.findAnimation("shoot")!=null){
						ap.animated.pushAnimation("shoot", false, false);
						ap.animated.pushAnimation("stand", true, true);
					}


					// The locals speedx, speedy, flip, type and delay below shadow the fields of
					// the same name, so projectile settings never change this motion's own state.
					String projectile = ap.variables.getString("projectile","");
					float size = ap.variables.getFloat("projectile:size", 50);
					float shifty = ap.variables.getFloat("projectile:shifty", 0);
					float shiftx = ap.variables.getFloat("projectile:shiftx", 0);
					float shiftxleft = ap.variables.getFloat("projectile:shiftxleft", 0);
					float force = ap.variables.getFloat("projectile:force", 1);
					float speedx = ap.variables.getFloat("projectile:speedx", 10);
					float speedy = ap.variables.getFloat("projectile:speedy", 0);

					float stopafter = ap.variables.getInt("projectile:stopafter", 140);
					float life = ap.variables.getInt("projectile:life", 140);

					boolean target = ap.variables.getBoolean("projectile:target", false);
					boolean transparent = ap.variables.getBoolean("projectile:transparent", false);
					boolean flip = ap.variables.getBoolean("projectile:flip", false);

					// With "projectile:flip" set and the skeleton facing flipped, the shot goes
					// the other way and uses the left-hand horizontal offset instead.
					if (flip && ap.animated!=null && ap.animated.skeleton!=null && ap.animated.skeleton.getFlipX()) {
						speedx *= -1;
						shiftx = shiftxleft;
					}


					NeProjectileType type = (NeProjectileType) ap.variables.get("projectile:type", NeProjectileType.Normal);
					int delay = 0;


					// Aiming rotates the base velocity by the angle from the actor's centre to the
					// target's centre, in degrees. Example: base (10, 0) with the target straight
					// above gives an angle of 90 and velocity (0, 10). A flipped skeleton then
					// negates the X part.
					if (target){
						Vector2 rotation = new Vector2(speedx,speedy);
						Vector2 v1 = new Vector2(actor.getCenterX(), actor.getCenterY());
						Vector2 v2 = new Vector2(nc.getCenterX(), nc.getCenterY());

						float angle = (float) (Math.atan2(v2.y - v1.y, v2.x - v1.x) * 180 / Math.PI);

						rotation.rotate(angle);

						speedx = rotation.x;
						speedy = rotation.y;

						Logg.log("speedx", speedx, "speedy", speedy);

						if (actor instanceof NeActor){
							NeActor na = (NeActor) actor;
							if (na.animated!=null && na.animated.skeleton.getFlipX()) speedx*=-1;
						}

					}
					else{
						// Without aiming, a rotated actor fires along its own rotation.
						if (actor.getRotation()!=0){
							Vector2 rotation = new Vector2(speedx,speedy);
							rotation.rotate(actor.getRotation());
							speedx = rotation.x;
							speedy = rotation.y;
						}

					}


					NeProjectile ne;
					// Transparent projectiles get a separate element type; all other arguments are
					// the same for both calls.
					if (transparent) ne = game.createProjectile(projectile, actor, size, size*0.8f, speedx, speedy, life, NeElementType.MonsterProjectileTransparent, stopafter, shifty, shiftx, true, 1, -1, delay);
					else ne = game.createProjectile(projectile, actor, size, size*0.8f, speedx, speedy, life, NeElementType.MonsterProjectile, stopafter, shifty, shiftx, true, 1, -1, delay);
					ne.force = force;
					ne.projectiletype = type;


					// The projectile's body is forced to dynamic with rotation 0 before init(),
					// then added to the level group and the projectile list so the game updates
					// it.
					ne.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
					ne.setRotation(0);

					ne.init();
					game.grLevel.addActor(ne);

					game.elements.projectiles.add(ne);
					ne.keepOutsideScreen = shootAlsoOutsideScreen;
					animateProjectile(ne, type);
				}
			}
		}
    }

	/**
	 * ContantlyRotating spins one full turn per 100 seconds and PulseRotating per 25 seconds. Both
	 * turn off physics-driven rotation so the action owns the angle, while position still follows
	 * physics. Other types get no action.
	 */
	public void animateProjectile(NeProjectile ne, NeProjectileType type){
		if (type ==NeProjectileType.ContantlyRotating){
			ne.followPhysicsRotation = false;
			ne.followPhysics = true;
			ne.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(360,100))));
		} else
		if (type==NeProjectileType.PulseRotating){
			ne.followPhysicsRotation = false;
			ne.followPhysics = true;
			ne.addAction(Actions.forever(Actions.sequence(Actions.rotateBy(360,25))));
		}
	}



	/**
	 * Gravity is zeroed every frame so the walker can hold to surfaces. Touch counters on side 1
	 * set the direction. A zero or negative count on side 2 turns the body by +90 or -90 degrees,
	 * and this repeats on every frame the condition holds.
	 */
	public void walkaround(NePlatformerGame game){
        if (actor.nucleus!=null  && actor.nucleus instanceof NeNucleusWheeled){
			actor.nucleus.body.setGravityScale(0);
            NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
            directionOld = directionX;
            if (nn.rightTouching1 >0) directionX = 1;
            if (nn.leftTouching1 >0) directionX = -1;
            if (nn.rightTouching2 <=0) nn.body.setTransform(nn.body.getPosition(), (float) (nn.body.getAngle()+Math.toRadians(90)));
            if (nn.leftTouching2 <=0) nn.body.setTransform(nn.body.getPosition(), (float) (nn.body.getAngle()+Math.toRadians(-90)));

            if (directionOld!=directionX && actor.animated!=null && actor.animated.skeleton!=null){
                if (directionX>0) actor.animated.skeleton.setFlipX(true);
                  else actor.animated.skeleton.setFlipX(false);
            }

            // Wheel spin is direction * speed * 3.14; for example, speed 2 with directionX -1
            // gives -6.28.
            if (nn.wheel!=null) nn.wheel.setAngularVelocity((directionX*1*speed)*3.14f);
            // While an "attack" animation is still running, the actor faces the character and
            // directionX is reversed.
            if (actor.animated!=null && !actor.animated.isAnimationFinished()
                    && actor.animated.getCurrentAnimation()==actor.animated.sd.findAnimation("attack")) {
                flipToCharacter(game);
                directionX = -directionX;
            }
        }
    }

    /**
     * Decides direction from wheel touch counters, with the side 1 checks running last so they
     * override the side 2 checks. It updates skeleton facing on a change and spins the wheel.
     * Every 60 frames, at remainder 12, facing is resynced to the wheel's spin.
     */
    public void walk(NePlatformerGame game){
        if (actor.nucleus!=null  && actor.nucleus instanceof NeNucleusWheeled){
            NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
            directionOld = directionX;
            if (nn.rightTouching2 <=0) directionX = 1;
            if (nn.leftTouching2 <=0) directionX = -1;
            if (nn.rightTouching1 >0) directionX = 1;
            if (nn.leftTouching1 >0) directionX = -1;

            if (directionOld!=directionX && actor.animated!=null && actor.animated.skeleton!=null){
                if (directionX>0) actor.animated.skeleton.setFlipX(true);
                else actor.animated.skeleton.setFlipX(false);
            }
            if (nn.wheel!=null){
				nn.wheel.setAngularVelocity((directionX*1*speed)*3.14f) ;
			}
			if (actor.animated!=null && !actor.animated.isAnimationFinished()
                    && actor.animated.getCurrentAnimation()==actor.animated.sd.findAnimation("attack")) {
                flipToCharacter(game);
                directionX = -directionX;
            }
						if (game.frame%60 == 12){
				flipToDirection();
			}
        }
    }

    /**
     * On the first call (directionOld 0), the animation shifts are saved into speedx/speedy, and
     * the start direction is chosen from whichever rectangle edge the actor is within 50 of.
     * directionOld is then set to -1 so this setup runs only once.
     */
    public void followwallrotate(NePlatformerGame game, boolean rotate){

        if (actor.nucleus!=null){
            float r = 0;
            if (directionOld==0) {
                speedx = actor.animated.animShiftX;
                speedy = actor.animated.animShiftY;
                if (rotate) actor.animated.fixRotation();
                actor.followPhysics = true;
                actor.stop();
                if (actor.dstcx(rectangle.x )<50) { directionX=0; directionY=1;} else
                if (actor.dstcy(rectangle.y )<50) { directionX=-1; directionY=0; } else
                if (actor.dstcx(rectangle.x+rectangle.width)<50) { directionX=0; directionY=-1;} else
                if (actor.dstcy(rectangle.y+rectangle.height)<50) { directionX=1; directionY=0; }
                directionOld = -1;
            }

                // Velocity is applied before the edge checks, so a turn takes effect on the next
                // frame.
                actor.nucleus.body.setLinearVelocity((directionX* 1 * speed), (directionY* 1 * speed));

                        // Each test moves the actor round the rectangle: below the bottom it goes
                        // left, left of it up, above the top right, and right of it (while above
                        // the bottom) down. At corners, later tests override earlier ones. If no
                        // test matches, r stays 0, so with rotate set the actor is turned back to
                        // 0 degrees.
                        if (actor.getCenterY() < rectangle.y) {
                            directionX = -1;
                            directionY = 0;
                            if (rotate) r = 180;
                        }
                        if (actor.getCenterX() < rectangle.x) {
                            directionX = 0;
                            directionY = 1;
                            if (rotate) r = -90;
                        }
                        if (actor.getCenterY() > rectangle.y + rectangle.height) {
                            directionX = 1;
                            directionY = 0;
                            if (rotate) r = 0;
                        }
                        if (actor.getCenterX() > rectangle.x + rectangle.width  && actor.getCenterY()> rectangle.y) {
                            directionX = 0;
                            directionY = -1;
                            if (rotate) r = 90;
                        }

                        // On a rotation change, the vertical animation shift is rescaled from the
                        // saved value: by 1.5 at 0 degrees and by 2 for the other angles.
                        // Horizontal shift is restored unchanged.
                        if (rotate && r!=actor.getRotation()){
                            if (r==0) {
                                actor.animated.animShiftX = speedx;
                                actor.animated.animShiftY = speedy * 1.5f;
                            }
                            else if (r==90) {
                                actor.animated.animShiftX = speedx;
                                actor.animated.animShiftY = speedy *2f;
                            }
                            else if (r==-90){
                                actor.animated.animShiftX = speedx;
                                actor.animated.animShiftY = speedy *2f;
                            }
                            else if (r==180) {
                                actor.animated.animShiftX = speedx;
                                actor.animated.animShiftY = speedy *2f;
                            }

                            actor.setRotation(r);
                            actor.animated.updateRotation();

                        }

        }

    }

    /**
     * Same direction rules as walk, but helper counts frames since the last facing change. For the
     * first pause frames (80 from update) the wheel stops and horizontal velocity is zeroed, so
     * the actor halts after each turn. helper is reset only when a skeleton exists to flip.
     */
    public void walkwithpauses(NePlatformerGame game, int pause){
        if (actor.nucleus!=null  && actor.nucleus instanceof NeNucleusWheeled){
            NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
            directionOld = directionX;
            if (nn.rightTouching2 <=0) directionX = 1;
            if (nn.leftTouching2 <=0 ) directionX = -1;
            if (nn.rightTouching1 >0) directionX = 1;
            if (nn.leftTouching1 >0) directionX = -1;
            if (directionOld!=directionX && actor.animated!=null && actor.animated.skeleton!=null){
                helper = 0;
                if (directionX>0) actor.animated.skeleton.setFlipX(true);
                else actor.animated.skeleton.setFlipX(false);
            }
            helper ++;
            if (helper<pause){
                if (nn.wheel!=null) nn.wheel.setAngularVelocity(0);
                nn.body.setLinearVelocity(0, nn.body.getLinearVelocity().y);
            } else{
                // Both wheel spin and a horizontal velocity of -directionX * speed are applied,
                // but only when a wheel exists.
                if (nn.wheel!=null) { nn.wheel.setAngularVelocity((directionX * 1 * speed) * 3.14f); nn.body.setLinearVelocity((-directionX * 1 * speed), nn.body.getLinearVelocity().y);  }
                if (actor.animated!=null && !actor.animated.isAnimationFinished()
                        && actor.animated.getCurrentAnimation()==actor.animated.sd.findAnimation("attack")) {
                    flipToCharacter(game);
                    directionX = -directionX;
                }
                if (game.frame%60 == 12){
                    flipToDirection();
                }
            }
        }


    }

    /**
     * Reverses only through side 1 touch counters and moves by setting horizontal velocity
     * directly, keeping whatever vertical velocity the body has.
     */
    public void flyleftright(NePlatformerGame game){
        if (actor.nucleus!=null && actor.nucleus instanceof NeNucleusWheeled){
            NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
            directionOld = directionX;
            if (nn.rightTouching1 >0) directionX = 1;
            if (nn.leftTouching1 >0) directionX = -1;

            if (directionOld!=directionX && actor.animated!=null && actor.animated.skeleton!=null){
                if (directionX>0) actor.animated.skeleton.setFlipX(true);
                else actor.animated.skeleton.setFlipX(false);
            }
            if (nn.body!=null) nn.body.setLinearVelocity((-directionX * 1 * speed), nn.body.getLinearVelocity().y);
            if (actor.animated!=null && !actor.animated.isAnimationFinished()
                    && actor.animated.getCurrentAnimation()==actor.animated.sd.findAnimation("attack")) {
                flipToCharacter(game);
                directionX = -directionX;
            }
						if (game.frame%60 == 12){
				flipToDirection();
			}
        }
    }

    /**
     * Reverses whenever vertical velocity is exactly zero, such as after a collision stops it.
     * Vertical velocity is set to -directionX * speed, so directionX -1 with speed 3 moves at +3
     * on Y.
     */
    public void flyupdown(NePlatformerGame game){
        if (actor.nucleus!=null && actor.nucleus instanceof NeNucleusWheeled){
            NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
            directionOld = directionX;
            if (nn.body.getLinearVelocity().y==0) directionX *=-1;

            if (directionOld!=directionX && actor.animated!=null && actor.animated.skeleton!=null){
                if (directionX>0) actor.animated.skeleton.setFlipX(true);
                else actor.animated.skeleton.setFlipX(false);
            }
            if (nn.body!=null) nn.body.setLinearVelocity(nn.body.getLinearVelocity().x, (-directionX * 1 * speed));
            if (actor.animated!=null && !actor.animated.isAnimationFinished()
                    && actor.animated.getCurrentAnimation()==actor.animated.sd.findAnimation("attack")) {
                flipToCharacter(game);
                directionX = -directionX;
            }
						if (game.frame%60 == 12){
				flipToDirection();
			}
        }
    }

    /**
     * directionHelper holds the walk direction here, copied from directionX when it is zero. If
     * helper exceeds 60 and only one side 2 counter is zero or below, matching the current
     * direction, the actor jumps with a third of speedx horizontally. Otherwise helper counts up
     * and the actor walks as in walk().
     */
    public void walkandjump(NePlatformerGame game, boolean onSight, float speedx, float speedy){
        if (actor.nucleus!=null  && actor.nucleus instanceof NeNucleusWheeled){
            if (directionHelper==0) directionHelper = directionX;

            NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;

            if (nn.rightTouching2 <=0 && nn.leftTouching2>0 && directionHelper==-1 && helper>60) { helper=0; jump(game, false, -speedx/3, speedy);}
            else if (nn.leftTouching2<=0 && nn.rightTouching2>0 && directionHelper==1 && helper>60) { helper=0; jump(game,false, speedx/3, speedy); }
            else {
                helper++;
                if (nn.rightTouching1 > 0) directionHelper = 1;
                if (nn.leftTouching1 > 0) directionHelper = -1;
                 // stuck in place for a while: jump in a random direction
                 if (helper > 120 && actor.nucleus.body.getLinearVelocity().x<0.05f && actor.nucleus.body.getLinearVelocity().x>-0.05f ){
                     helper=0;
                     if (Math.random()>0.5)jump(game, false, speedx/3, 2*speedy);
                           else jump(game, false, -speedx/3, 2*speedy);
                }
                else {
                    // directionOld is updated only here, so facing is refreshed just when the walk
                    // direction changes.
                    if (directionOld != directionHelper && actor.animated != null && actor.animated.skeleton != null) {
                        directionOld = directionHelper;
                        if (directionHelper > 0) actor.animated.skeleton.setFlipX(true);
                        else actor.animated.skeleton.setFlipX(false);
                    }

                    if (nn.wheel!=null) nn.wheel.setAngularVelocity(directionHelper * 1 * speed * 3.14f);
                    if (actor.animated != null && !actor.animated.isAnimationFinished()
                            && actor.animated.getCurrentAnimation() == actor.animated.sd.findAnimation("attack")) {
                        flipToCharacter(game);
                        directionHelper = -directionHelper;
                    }
                    if (game.frame % 60 == 12) {
                        flipToDirection();
                    }
                }
            }
        }
    }

    /**
     * Direction may flip only while horizontal speed is near zero (|vx| < 0.05), so the actor is
     * not turned mid-stride and keeps walking until it is stopped.
     */
    public void walkandfall(NePlatformerGame game){
        if (actor.nucleus!=null  && actor.nucleus instanceof NeNucleusWheeled){
            NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
            directionOld = directionX;
            if (nn.body!=null && nn.body.getLinearVelocity().x>-0.05f && nn.body.getLinearVelocity().x<0.05f){
                if (nn.rightTouching1 >0) directionX = 1;
                if (nn.leftTouching1 >0) directionX = -1;
            }

            if (directionOld!=directionX && actor.animated!=null && actor.animated.skeleton!=null){
                if (directionX>0) actor.animated.skeleton.setFlipX(true);
                else actor.animated.skeleton.setFlipX(false);
            }

            if (nn.wheel!=null) { nn.wheel.setAngularVelocity((directionX* 1 * speed)*3.14f); nn.body.setLinearVelocity((-directionX*1*speed), nn.body.getLinearVelocity().y); }
            if (actor.animated!=null && !actor.animated.isAnimationFinished()
                    && actor.animated.getCurrentAnimation()==actor.animated.sd.findAnimation("attack")) {
                flipToCharacter(game);
                directionX = -directionX;
            }
						if (game.frame%60 == 12){
				flipToDirection();
			}
        }
    }

/**
 * Faces the skeleton by the wheel's spin sign: positive spin sets flipX, zero or negative clears
 * it.
 */
public void flipToDirection() {
	if (actor.nucleus instanceof NeNucleusWheeled && actor.animated!=null){
		NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
		if (nn.wheel!=null &&  actor.animated.skeleton!=null){
			if (nn.wheel.getAngularVelocity()>0 ) actor.animated.skeleton.setFlipX(true);
			else actor.animated.skeleton.setFlipX(false);
		}
	}
}

/**
 * Uses the first character: an actor to the right of it gets flipX true, or fx true when there is
 * no skeleton.
 */
public void flipToCharacter(NePlatformerGame game){
    if (flip) {
		if (actor.animated!=null && actor.animated.skeleton != null) {
				 if (actor.getCenterX() > game.elements.characters.get(0).getCenterX())
					 actor.animated.skeleton.setFlipX(true);
				 else
					 actor.animated.skeleton.setFlipX(false);
		} else {
			 if (actor.getCenterX() > game.elements.characters.get(0).getCenterX()) actor.fx=true;
			 else actor.fx=false;
		}
	}
}

	/**
	 * Ends a jump started by jump(). Once phase 1 is set and the current animation has finished,
	 * the saved attackTop and canBeKilledByJumpingOn are restored, the phase returns to 0, and
	 * "stand" plays.
	 */
	public void jumpUpdate(NePlatformerGame game, boolean onSight){
		if (actor instanceof NeMonster){
			NeMonster nm = (NeMonster) actor;
			if (!nm.isDead() && nm.variables.getInt("jump:phase", 0)==1 && actor.animated!=null
					&& actor.animated.isAnimationFinished()){
				nm.attackTop = nm.variables.getFloat("jump:oldattack", nm.attackTop);
				nm.canBeKilledByJumpingOn = nm.variables.getBoolean("jump:oldcanbe", nm.canBeKilledByJumpingOn);
				nm.variables.put("jump:phase", 0);
				actor.animated.pushAnimation("stand", false, true);
			}
		}
	}

	/**
	 * Keeps a monster dormant until the first character is on screen, within 4 of the actor's
	 * widths by dstc, and within 100 vertically. While close, helper counts up; after 20 frames
	 * the body is activated and true is returned, with the wake sound only at 21. Moving away
	 * resets helper and pushes "off", disabling the body and wheel. True is also returned for a
	 * dead monster.
	 */
	public boolean offuntilclose(NePlatformerGame game){
		if (actor instanceof NeMonster){
			NeMonster nm = (NeMonster) actor;
			if (nm.isDead()) return true;
			if (game.elements.smartcamera.onScreen(actor)){
				if ( actor.dstc(game.elements.characters.get(0))<actor.getWidth()*4 && Math.abs(actor.getCenterY()-game.elements.characters.get(0).getCenterY())<100){
						flipToCharacter(game);
						helper++;
						if (helper>20){
							nm.nucleus.body.setActive(true);
							if (actor.nucleus instanceof NeNucleusWheeled){
								NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
								nn.body.setActive(true);
							}
							if (nm.animated!=null) {
								nm.animated.pushAnimation("stand", false, true);
							}
							if (helper==21) game.playSound(NeSoundType.MonsterOn, nm.getName());
							return true;
						}
				} else{
					helper=0;
					if (nm.animated!=null) {
						game.playSound(NeSoundType.MonsterOff, nm.getName());
						nm.animated.pushAnimation("off", false, false);
						nm.nucleus.body.setActive(false);
						if (actor.nucleus instanceof NeNucleusWheeled){
							NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
							if (nn.wheel!=null) nn.wheel.setActive(false);
						}
					}

				}
			}
		}
		return false;
	}


	/**
	 * Sets velocity toward entry 1 of the first character's oldpos, at 0.025 per unit of distance
	 * times the speed factor. Example: a 200 unit gap with speedx 1 gives 5. If that entry almost
	 * coincides with the monster (within 0.1 on both axes), entry 2 is used. After a successful
	 * finish, the monster plays "die" and moves straight up. Non-monsters get false.
	 */
	public boolean chase(NePlatformerGame game, float speedx, float speedy){
		if (actor instanceof NeMonster){
			boolean result=true;
			NeMonster nm = (NeMonster) actor;
			if (!nm.isDead()) {
				NeCharacter nc = game.elements.characters.get(0);
				float x = nc.idata.oldpos[1].x-nm.getCenterX();
				float y = nc.idata.oldpos[1].y-nm.getCenterY();

				if (game.state.status == MsiStatus.FinishedSuccess) {
					nm.animated.pushAnimation("die", false, true);
					y=100; x=0;
				}
				else
				if (x<0.1f && x>-0.1f && y<0.1f && y>-0.1f) {
					x = nc.idata.oldpos[2].x-nm.getCenterX();
					y = nc.idata.oldpos[2].y-nm.getCenterY();
				}

				actor.nucleus.body.setLinearVelocity(speedx*x*0.025f ,speedy*y*0.025f);
			}
			return result;
		}
		return false;
	}

	/**
	 * Returns true when it has taken over the frame (level finished, monster dead, dash started,
	 * or no wheel), so WalkAndDash walks only on false. With onSight, the monster must stay within
	 * 4 widths and 100 units vertically for more than 20 frames before dashing. The dash spin uses
	 * the field speedx, signed by facing. Leaving range resets helper and halves the wheel's spin.
	 */
	public boolean dash(NePlatformerGame game, boolean onSight){
		if (actor instanceof NeMonster){
			if (game.state.status == MsiStatus.FinishedSuccess) {
				return true;
			}
			NeMonster nm = (NeMonster) actor;
			if (nm.isDead()) return true;
			else {
				if (game.elements.smartcamera.onScreen(actor)){
					if (!onSight || ( actor.dstc(game.elements.characters.get(0))<actor.getWidth()*4 && Math.abs(actor.getCenterY()-game.elements.characters.get(0).getCenterY())<100)){
							if (onSight)game.elements.stats.seen++;
							flipToCharacter(game);
							helper++;
							if ((helper>20 || !onSight) && actor.nucleus instanceof NeNucleusWheeled) {
								NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
								if (nn.wheel==null) return true;
								if ((nm.animated!=null && nm.animated.skeleton!=null) ? nm.animated.skeleton.getFlipX() : actor.fx) nn.wheel.setAngularVelocity(speedx *1* 3.14f) ;
								else nn.wheel.setAngularVelocity(-1*speedx *3.14f) ;

								if (nm.animated!=null) {
									nm.animated.pushAnimation("attack", false, true);
								}
								game.playSound(NeSoundType.MonsterAttack, nm.getName());

								return true;
							}
					} else
						 {
							helper=0;
							if (nm.animated!=null) {
								nm.animated.pushAnimation("stand", false, true);
								if (actor.nucleus instanceof NeNucleusWheeled) {
									NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
									if (nn.wheel != null) nn.wheel.setAngularVelocity(nn.wheel.getAngularVelocity() / 2);
								}
							}
						}

				}
			}
		}
		return false;
	}


	/**
	 * Range test for roll(): within distanceX of the actor's widths by dstc and within distanceY
	 * vertically.
	 */
	public boolean isInDistance(NeCharacter character){
		return ( actor.dstc(character)<actor.getWidth()*distanceX && Math.abs(actor.getCenterY()- character.getCenterY())<distanceY);
	}

	/**
	 * Defaults for isInDistance: 50 units vertically and 3 actor widths horizontally.
	 */
	float distanceY = 50;
	float distanceX = 3;

	/**
	 * Same flow as dash(), but it uses isInDistance for range, plays "roll", and has no attack
	 * sound.
	 */
	public boolean roll(NePlatformerGame game, boolean onSight){
		if (actor instanceof NeMonster){
			if (game.state.status == MsiStatus.FinishedSuccess) {
				return true;
			}
			NeMonster nm = (NeMonster) actor;
			if (nm.isDead()) return true;
			else {
				if (game.elements.smartcamera.onScreen(actor)){
					if (!onSight || isInDistance(game.elements.characters.get(0))){
						if (onSight)game.elements.stats.seen++;
						flipToCharacter(game);
						helper++;
						if ((helper>20 || !onSight) && actor.nucleus instanceof NeNucleusWheeled) {
							NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
							if (nn.wheel==null) return true;
							if ((nm.animated!=null && nm.animated.skeleton!=null) ? nm.animated.skeleton.getFlipX() : actor.fx) nn.wheel.setAngularVelocity(speedx *1* 3.14f) ;
							else nn.wheel.setAngularVelocity(-1*speedx *3.14f) ;

							if (nm.animated!=null) {
								nm.animated.pushAnimation("roll", false, true);
							}
							return true;
						}
					} else
					{
						helper=0;
						if (nm.animated!=null) {
							nm.animated.pushAnimation("stand", false, true);
							if (actor.nucleus instanceof NeNucleusWheeled) {
								NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
								if (nn.wheel != null) nn.wheel.setAngularVelocity(nn.wheel.getAngularVelocity() / 2);
							}
						}
					}

				}
			}
		}
		return false;
	}


	/**
	 * Here directionX serves as a frame timer. It grows while the first character stays within 4
	 * widths and 300 units vertically with no jump in progress. Past 90, or at once without
	 * onSight, the monster jumps toward the character. From 71 to 90 it is held still. Off screen
	 * the timer resets to 0.
	 */
	public void jump(NePlatformerGame game, boolean onSight, float speedx, float speedy){
		if (actor instanceof NeMonster){
			NeMonster nm = (NeMonster) actor;
			if (!nm.isDead()) {
				// Runs first so a finished jump is cleared (phase back to 0) before the range test
				// that requires phase 0.
				jumpUpdate(game, onSight);
				if (game.elements.smartcamera.onScreen(actor)) {


					if (!onSight || (actor.dstc(game.elements.characters.get(0)) < actor.getWidth() * 4
							&& Math.abs(actor.getCenterY() - game.elements.characters.get(0).getCenterY()) < 300
							&& nm.variables.getInt("jump:phase", 0) == 0)) {
						directionX++;
						if (directionX > 50+ 40 || !onSight) {


							// Horizontal impulse points toward the first character. Both
							// components scale with MaPhys.multiplier, 20, speed and the given
							// factors, so a speedx of 0 (SitAndJumpUp) gives a straight-up jump.
							if (game.elements.characters.get(0).getCenterX() <actor.getCenterX())
								actor.doFirstJump(-20 * MaPhys.multiplier * speed * speedx, MaPhys.multiplier * 20 * speed * speedy);
							else
								actor.doFirstJump(MaPhys.multiplier * 20 * speed * speedx, MaPhys.multiplier * 20 * speed * speedy);

							if (actor.animated!=null){
								actor.animated.pushAnimation("jump", false, false);
								actor.animated.pushAnimation("stand", true, true);
							}
							game.playSound(NeSoundType.MonsterJump, nm);
							// The monster's current top-attack settings are saved and replaced by
							// the "jump:topattack"/"jump:topcanbe" ones for the airborne phase;
							// jumpUpdate restores them.
							nm.variables.put("jump:oldattack", nm.attackTop);
							nm.variables.put("jump:oldcanbe", nm.canBeKilledByJumpingOn);
							nm.attackTop = nm.variables.getFloat("jump:topattack", nm.attackTop);
							nm.canBeKilledByJumpingOn = nm.variables.getBoolean("jump:topcanbe", nm.canBeKilledByJumpingOn);
							nm.variables.put("jump:phase", 1);

						} else {


							if (onSight && directionX > 70) {
								if (actor.nucleus != null && actor.nucleus.body != null) {
									if (actor.nucleus instanceof NeNucleusWheeled) {
										NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
										if (nn.wheel!=null) nn.wheel.setAngularVelocity(0);
									}
									actor.nucleus.body.setLinearVelocity(0, 0);
								}
							}
						}
					}
				} else {
					directionX = 0;
				}
			}
		}
	}

	/**
	 * Called every frame. A paused motion or a dead monster skips everything, including arrow
	 * steering. FlyAndAttack returns early on a successful finish or without a body, which also
	 * skips the arrow block.
	 */
	public void update(NePlatformerGame game){

   if (paused) return;
	if (!(actor instanceof NeMonster) || !((NeMonster) actor).isDead()) {
		switch (type) {
			case Swing:
				if (actor.nucleus != null && actor.nucleus.body != null  && actor.nucleus instanceof NeNucleusWheeled){
					NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
					// Adds an angular impulse in the direction the body is already turning, speed
					// * 10 divided by MaPhys.multiplier, which keeps the swing going. The whoosh
					// sound is requested every frame.
					if (nn.body.getAngularVelocity() > 0)
						 nn.body.applyAngularImpulse((1 * speed * 10)/MaPhys.multiplier, true);
					else
						nn.body.applyAngularImpulse((-1 * speed * 10)/MaPhys.multiplier, true);

						game.playSound(NeSoundType.Whoosh, actor);
				}
				break;
			case WalkAndJumpOnScreen:
				if (game.elements.smartcamera.onScreen(actor)) walkandjump(game, true, 2,1);
				break;
			case WalkAndFallOnScreen:
				if (game.elements.smartcamera.onScreen(actor)) walkandfall(game);
				break;
			case WalkAndDash:
				if (!dash(game, true)) walk(game);
				break;
			case SitAndDash:
				flipToCharacter(game);
				dash(game, true);
				break;
			case SitAndShootOnSight:
				flipToCharacter(game);
				shoot(game, true);
				break;
			case Swim:
				if (actor.nucleus != null && actor.nucleus.body != null ){
					directionOld = directionX;
					if (actor.nucleus instanceof NeNucleusWheeled){
						NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
						// Wheeled swimmers choose direction from touch counters. Others reverse
						// when horizontal velocity is exactly zero.
						if (nn.rightTouching1 > 0) directionX = 1;
						if (nn.leftTouching1 > 0) directionX = -1;
						if (nn.rightTouching2 <= 0) directionX = 1;
						if (nn.leftTouching2 <= 0 ) directionX = -1;
					} else {
					 if (actor.nucleus.body.getLinearVelocity().x==0) directionX=-directionX;
					}

					if (directionOld != directionX) {
						if (actor.animated != null && actor.animated.skeleton != null) {
							if (directionX > 0) actor.animated.skeleton.setFlipX(true);
							else
								actor.animated.skeleton.setFlipX(false);
						} else {
							if (directionX > 0) actor.fx=true;
							else actor.fx=false;
						}
					}

					// Vertical velocity drifts by 0.2 per frame in directionY, which changes at
					// random. The frame remainder is compared with a fresh random number each
					// time, so the change happens at irregular moments.
					float sy = actor.nucleus.body.getLinearVelocity().y+ 0.2f*directionY;

					if (game.frame%30 == Mel.rand(5,25)){
						directionY = Mel.rand(0,2) -1;
					}
					// Horizontal swim speed is directionX * speed * 3.14, set directly on the
					// body.
					actor.nucleus.body.setLinearVelocity((directionX * 1 * speed) * 3.14f, sy);
				};
				break;

				case WalkWithPauses:
					walkwithpauses(game, 80);
					break;
			case FloatLeftOnSight:
				// directionX 100 marks the float as started, so the body is activated and pushed
				// left only once, on the first frame it appears on screen.
				if (directionX != 100 && game.elements.smartcamera.onScreen(actor)) {
					directionX = 100;
					actor.nucleus.body.setActive(true);
					actor.nucleus.body.applyForceToCenter(-10, 0, true);
				}

				break;

			case WalkGhost:
				if (actor instanceof NeMonster){
					walkghost(game);
					NeMonster nh = (NeMonster) actor;
					// The ghost walks in both Normal and Invisible states, and only speed changes
					// between them.
					if (nh.state==NeActorState.Normal) walk(game); else
					if (nh.state==NeActorState.Invisible) walk(game);
				}
				break;

			case OffUntilClose:
				offuntilclose(game);
				break;
			case FlipToCharacter:
				flipToCharacter(game);
				break;
			case FollowWallRotate:
				followwallrotate(game, true);
				break;
			case FollowWall:
				followwallrotate(game, false);
				break;
			case WalkAndJump:
				walkandjump(game, true, 2,1);
				break;
			case WalkAndJumpAtCharacter:
				walkandjump(game, true, 2,1);
				jump(game, true, 1, 0.5f);
				flipToCharacter(game);
				break;
			case WalkAndFall:
				walkandfall(game);
				break;
			case SitAndJump:
				jump(game, true, 1, 1);
				break;
			case SitAndJumpUp:
				jump(game, true, 0,1);
				break;
			case WalkAndRoll:
				if (!roll(game, true)) walk(game);
				break;
			case SitAndShoot:
				flipToCharacter(game);
				shoot(game, false);
				break;
			case SitAndJumpFreq:
				flipToCharacter(game);
				// Jumps on the cycle frame using the field speedx/speedy. On other frames it only
				// runs jumpUpdate, so a finished jump can still be cleared.
				if (game.frame % frequency == delay) jump(game, false, speedx, speedy);
				else jumpUpdate(game, false);
				break;
			case WalkAndShootOnSight:
				shoot(game, true);
				walk(game);
				break;
			case WalkAndShoot:
				shoot(game, false);
				walk(game);
				break;
			case WalkAround:
				walkaround(game);
				break;
			case Walk:
				walk(game);
				break;
			case FlyLeftRight:
				flyleftright(game);
				break;
			case FlyUpDown:
				flyupdown(game);
				break;
			case FlyChase:
				flipToCharacter(game);
				chase(game, speedx,speedy);
				break;
			case FlyAroundWiderGhostShoot:
				shoot(game, false);
				walkghost(game);
				// flip is forced on here, so this type always faces the character.
				flip = true;
				flipToCharacter(game);
				actor.updateNucleus();
				break;
			case FlyAroundWiderGhost:
				// Case falls through to the orbit cases, so the ghost also gets nucleus syncing
				// and facing by height.
				walkghost(game);
			case FlyAroundNarrower:
			case FlyAroundWider:
			case FlyAround:
                // While an orbit action moves the actor, the nucleus is synced to it. Facing
                // depends on whether Y is below the start stored in directionOld.
                actor.updateNucleus();
				if (actor.animated!=null && actor.animated.skeleton != null) {
					if (actor.getY() < directionOld) actor.animated.skeleton.setFlipX(true);
					else
						actor.animated.skeleton.setFlipX(false);
				} else {
					if (actor.getY() < directionOld) actor.fx=true;
					else actor.fx=false;
				}
				break;
			case FlyAndAttack:
				if (actor.nucleus != null && actor.nucleus.body!=null){

					if (actor.animated!=null && actor.animated.skeleton != null) {
						if (game.elements.characters.get(0).getCenterX()<actor.getCenterX()) actor.animated.skeleton.setFlipX(true);
						else
							actor.animated.skeleton.setFlipX(false);
					}

					if (game.state.status==MsiStatus.FinishedSuccess) {
						return;
					} else
					if (game.elements.smartcamera.onScreen(actor)) {
						// Records in variables whether the actor is on screen; the flag is written
						// only when its value changes.
						if (!variables.getBoolean("onscreen", false)) variables.put("onscreen", true);

						// A nearly still flyer (speed < 0.05) gets a random kick on each axis.
						// Otherwise it is pushed toward the first character, outside a dead band
						// of speed * 5 units, with vertical force 300 and horizontal force 100,
						// both times speed divided by MaPhys.multiplier.
						if (actor.nucleus.body.getLinearVelocity().len()<0.05f) {
							actor.nucleus.body.applyForceToCenter((Mel.rand(0, 2) - 1) * speed * 300/MaPhys.multiplier, (Mel.rand(0, 2) - 1) * speed * 300/MaPhys.multiplier, true);
						} else {
							if (game.elements.characters.get(0).getCenterY()>actor.getCenterY()+speed*5) actor.nucleus.body.applyForceToCenter(0, speed*300/MaPhys.multiplier, true); else
							if (game.elements.characters.get(0).getCenterY()<actor.getCenterY()-speed*5) actor.nucleus.body.applyForceToCenter(0, -speed*300/MaPhys.multiplier, true);
							if (game.elements.characters.get(0).getCenterX()>actor.getCenterX()+speed*5) actor.nucleus.body.applyForceToCenter(speed*100/MaPhys.multiplier, 0, true); else
							if (game.elements.characters.get(0).getCenterX()<actor.getCenterX()-speed*5) actor.nucleus.body.applyForceToCenter(-speed*100/MaPhys.multiplier, 0, true);
						}


					}  else {
						if (variables.getBoolean("onscreen", true)) variables.put("onscreen", false);
					}
				} else return;
				break;
				case FlyAway:
					if (game.elements.scrollingSpeedX!=0){

					// Speed steps up as the character closes in. Example: a character 500 units
					// behind gets 4. Within 200 units, or ahead, it gets 8. More than 1000 behind
					// it gets 5. The level scrolls while the gap is under 1100.
					if (game.elements.characters.get(0).getCenterX()>actor.getCenterX()-200) speedMultiplier=8;
					else if (game.elements.characters.get(0).getCenterX()>actor.getCenterX()-400) speedMultiplier=6;
					else if (game.elements.characters.get(0).getCenterX()>actor.getCenterX()-600) speedMultiplier=4;
					else	 if (game.elements.characters.get(0).getCenterX()>actor.getCenterX()-800) speedMultiplier=3.5f;
					else	 if (game.elements.characters.get(0).getCenterX()>actor.getCenterX()-1000) speedMultiplier=2f;
					else speedMultiplier=5;

					if (game.elements.characters.get(0).getCenterX()>actor.getCenterX()-1100) game.elements.scroll();
					}  else
					if (game.elements.scrollingSpeedY!=0){

						if (game.elements.characters.get(0).getCenterY()>actor.getCenterY()-200) speedMultiplier=8;
						else if (game.elements.characters.get(0).getCenterY()>actor.getCenterY()-400) speedMultiplier=6;
						else if (game.elements.characters.get(0).getCenterY()>actor.getCenterY()-600) speedMultiplier=4;
						else	 if (game.elements.characters.get(0).getCenterY()>actor.getCenterY()-800) speedMultiplier=3.5f;
						else	 if (game.elements.characters.get(0).getCenterY()>actor.getCenterY()-1000) speedMultiplier=2f;
						else speedMultiplier=5;

						// For vertical scrolling the same table is used at half value; for
						// example, 300 units gives 6 * 0.5 = 3.
						speedMultiplier *=0.5f;

						if (game.elements.characters.get(0).getCenterY()>actor.getCenterY()-1100) game.elements.scroll();
					}
					break;
		}

        // Arrow steering runs only when followsArrows is set and an arrow type has been recorded,
        // subject to the one-time eye-sight gate.
        if (followsArrows  &&  (arrowType!=null) && (!onlyWhenInEyeSight || game.elements.smartcamera.centerarea.contains(eyeSightPoint.x,  eyeSightPoint.y)) ){
            onlyWhenInEyeSight=false;
        if (actor.nucleus!=null && actor.nucleus.body!=null){

            arrowCount++;
            // ArrowStopStop damps both velocity components by 10 percent per frame.
            if (arrowType== NeElementType.ArrowStopStop) actor.nucleus.body.setLinearVelocity(actor.nucleus.body.getLinearVelocity().x*0.9f, actor.nucleus.body.getLinearVelocity().y*0.9f);
            if (dirArrows.x!=0 || dirArrows.y!=0) {
                if (arrowType == NeElementType.Arrow  || arrowType == NeElementType.ArrowDouble) {
                    // Builds a vector of length speed * speedMultiplier and turns it to the
                    // arrow's angle. Example: speed 2, multiplier 1 and dirArrows (-1, 0) give
                    // velocity (-2, 0).
                    helperVector.x = 0;
                    helperVector.y = speed*speedMultiplier;
                    helperVector.setAngle(dirArrows.angle());
                    actor.nucleus.body.setLinearVelocity(helperVector.x, helperVector.y);

				 if (actor.animated!=null && actor.animated.skeleton != null) {
					if (dirArrows.x<0) actor.animated.skeleton.setFlipX(true);
					else
						actor.animated.skeleton.setFlipX(false);
				}

                } else
                if (arrowType == NeElementType.ArrowStop || arrowType == NeElementType.ArrowDoubleStop) {
                    helperVector.x = 0;
                    helperVector.y = speed*speedMultiplier;
                    helperVector.setAngle(dirArrows.angle());
                    // Stop arrows hold the actor still until arrowCount passes 120 / speed frames
                    // (60 at speed 2), then release it along the arrow.
                    if (arrowCount > 120 / (speed )) actor.nucleus.body.setLinearVelocity(helperVector.x, helperVector.y);
                    else actor.nucleus.body.setLinearVelocity(0,  0);

						 if (actor.animated!=null && actor.animated.skeleton != null) {
							if (dirArrows.x<0) actor.animated.skeleton.setFlipX(true);
							else
								actor.animated.skeleton.setFlipX(false);
						}

                } else
                    if (arrowType == NeElementType.ArrowCurve){
                            // Horizontal speed drops by arrowCount² / 4000 times the scaled speed,
                            // so the path bends more and more. At arrowCount 200, 10 times the
                            // scaled speed is subtracted.
                            actor.nucleus.body.setLinearVelocity(dirArrows.x * speed*speedMultiplier - (arrowCount* arrowCount/4000f)*speed*speedMultiplier, dirArrows.y * speed*speedMultiplier);

						if (actor.animated!=null && actor.animated.skeleton != null) {
							if (dirArrows.x<0) actor.animated.skeleton.setFlipX(true);
							else
								actor.animated.skeleton.setFlipX(false);
						}
                    } else
                    if (arrowType == NeElementType.ArrowRound) {

                            // On the first arrow frame, ArrowRound treats dirArrows as a centre
                            // point. The actor orbits it at its current distance, clockwise or not
                            // by the sign of dirAngle. The nucleus becomes kinematic, the wheel is
                            // disabled, physics following is switched off, and directionOld stores
                            // the start Y for facing.
                            if (arrowCount==1 && actor.nucleus!=null) {

                                int direction = 1;
                                if (dirAngle < 0) direction = -1;

                              if (actor.nucleus!=null) {
								  actor.nucleus.setKinematic();
								  actor.nucleus.followActor = 20 * (speed);
								  if (actor.nucleus instanceof NeNucleusWheeled) {
									NeNucleusWheeled nn = (NeNucleusWheeled) actor.nucleus;
									if (nn.wheel != null)
										nn.wheel.setActive(false);
								  }
							  }


                                actor.followPhysics = false;
                                actor.addAction(Actions.forever(ActionMoveCircular.actionCircle(dirArrows.x, dirArrows.y, dirArrows.dst(actor.getCenterX(), actor.getCenterY()), direction, false, 250 / (speed * speedMultiplier))));
                                directionOld=(int) actor.getY();
                            }
                            actor.updateNucleus();
							if (actor.animated!=null && actor.animated.skeleton != null) {
								if (actor.getY() < directionOld) actor.animated.skeleton.setFlipX(true);
								else
									actor.animated.skeleton.setFlipX(false);
							} else {
								if (actor.getY() < directionOld) actor.fx=true;
								else actor.fx=false;
							}
                        }




                    }
            }
        }
	}

	}

}
