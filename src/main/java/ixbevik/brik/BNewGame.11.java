package ixbevik.brik;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.libese.App;
import ixbevik.libese.Logg;

public class BNewGame extends MaPhysScreen implements  MaAskDialogInterface {

	public static boolean paddlePhysics = false;

	/**
	 * Pool's second argument caps how many free objects are kept for reuse.
	 */
	static Pool<MaImage> pool = new Pool<MaImage>(16, 300 ) {
        @Override
        protected MaImage newObject() {
            return new MaImage();
        }
    };

	static Pool<BBonus> poolBonus= new Pool<BBonus>(16, 100 ) {
        @Override
        protected BBonus newObject() {
            return new BBonus();
        }
    };

	static Pool<BBall> poolBall = new Pool<BBall>(16, 100 ) {
        @Override
        protected BBall newObject() {
            return new BBall();
        }
    };


	Group grGame = new Group();
	BState state = new BState();

	MaImage barrier;
	BPaddle paddle;
	
	@Override 
	public void preSolve (Contact contact, Manifold oldManifold) {

        final Body na= contact.getFixtureA().getBody();
        final Body nb= contact.getFixtureB().getBody();
        // Two fixtures of one body never collide with each other.
        if (na==nb){
            contact.setEnabled(false);
            return;
        }

        // These fields are reused by every contact and reset below, so no value carries over from
        // an earlier pair.
        d1=(BBData)na.getUserData();
        d2=(BBData)nb.getUserData();

        mBall=null;
        mGhost=null;
        mData=null;

        // A body without user data keeps its default contact, which stays enabled.
        if (d1==null || d2==null) return;

        if (isWeakGhost(d1) || isWeakGhost(d2)){
            contact.setEnabled(false);
            return;
        }

		if (d1.type==10 && d2.type==10) {
			contact.setEnabled(false);
			return;
		}

		// paddle does not collide with type 13 bodies
		if (d1.type==10 && d2.type==13){
			contact.setEnabled(false);
			return;
		}
		if (d1.type==13 && d2.type==10){
			contact.setEnabled(false);
		}

		// prepare collision
		if (isBall(d1)){
			mBall=(BBall) d1.object;
			mData=d2;
		}else if (isBall(d2)){
			mBall=(BBall) d2.object;
			mData=d1;
		}else if (isGhost(d1)){
			mGhost=(BGhost) d1.object;
			mData=d2;
		}else if (isGhost(d2)){
			mGhost=(BGhost) d2.object;
			mData=d1;
		}else if (isPaddle(d1)){
			mData=d2;
		}else if (isPaddle(d2)){
			mData=d1;
		}

		// BALL HITS SOMETHING
		if (mBall!=null){

			if (mBall.subtype==5){
				Logg.list("MYBALL",mData.type);
			}
			// HOW FAR FROM DEATH
			if (state.dangerzone==1 && mData.type==1) mData.type=4;

			// TOP BORDER
			if (mData.type == 1){
                final MaImage wallup= mData.object;
				shakeWall(false,true,0,1,1,wallup, "_topborder");
				animateBounce(mBall,40,0,10);
				if (mBall.subtype!=2) tryDroppingFinish(mBall,true);

				playBallSound("p1.ogg");
			}else if (mData.type==-130){
                playBallSound("arrow.ogg");

				// LEFT BORDER
			} else if ( mData.type==2){
                final MaImage wallup= mData.object;
				shakeWall(true,true,2,0,1,wallup, "_left");
				animateBounce(mBall,40,0,10);
				if (mBall.stickedPaddle==null) {
					playBallSound("p1.ogg");
				}
				// RIGHT BORDER
			}else if ( mData.type==3){
                final MaImage wallup= mData.object;
				shakeWall(true,true,-2,0,1,wallup, "_right");
				animateBounce(mBall,40,0,10);
				if (mBall.stickedPaddle==null) {

					playBallSound("p1.ogg");

				}
				// BOTTOM BORDER
			}else if ( mData.type==4){
                final MaImage wallup= mData.object;
				if (!mBall.lost){
					shakeWall(true,true,0,-1,1, wallup,"_bottomborder");
					// Removal is queued because Box2D does not allow bodies to be destroyed while
					// the world is stepping. The lost flag stops repeated contacts from queueing
					// the same ball twice.
					addToDo("removeBall",mBall);
					mBall.lost=true;
					playBallSound("l1.ogg");
				}

				contact.setEnabled(false);

				// BALL BALL
			}else if ( mData.type == 5){
                final BBall ball2= (BBall)mData.object;

				// HARPOON
				if (mBall.subtype==2 || ball2.subtype==2  || mBall.subtype==5 || ball2.subtype==5){
					contact.setEnabled(false);
				}else{
					// only play sound if neither ball is stuck to the paddle
					if (ball2.stickedPaddle==null && mBall.stickedPaddle==null){
						playBallSound("p3.ogg");
					}
				}
			}else if ( mData.type == 11){
				mBall.pointBoost=0;
				if (state.startedFinishing==-1) {
					contact.setEnabled(false);
					barrier.getColor().a += 0.1f;
				}else{
					// Once finishing has started, the barrier only blocks balls moving downward.
					// Before that, each contact only raises its alpha.
					if (mBall.body!=null && mBall.body.getLinearVelocity().y<0) {
						playBallSound("l1.ogg");
						contact.setEnabled(true);
						barrier.getColor().a=1;
					}else
						contact.setEnabled(false);
				}

			} else if (
					(mData.type <= -1 && mData.type >= -12)
							|| (mData.type <= -21 && mData.type >= -50)
							|| (mData.type <= -14 && mData.type >= -20)

							|| (mData.type <= -102 && mData.type >= -109)
							|| (mData.type <= -120 && mData.type >= -121)
							|| (mData.type <= -150 && mData.type >= -156)
							|| (mData.type == -175)


							) {
				ballReact(mBall, (BBrick) mData.object, contact);

				// INDESTROYABLE BRICK WALL
			} else if (mData.type == -13) {

				BBrick b =(BBrick)mData.object;
				if (b.delay==0){
					ballReact(mBall, (BBrick) mData.object, contact);
				}else{
					contact.setEnabled(false);
				}

				// BONUS - DO NOT COLLIDE
			}else if (  mData.type == 12){
				contact.setEnabled(false);
				// GHOSTS
			} else if (mData.type >= 20 && mData.type < 80) {

				if (mBall.subtype == 6 || mBall.subtype==1 || mBall.subtype==4)
					addToDo("ghostCrashedSilver",mData.object);
				else {
					// Type 27 bends the ball and skips the crash, sound and removal below.
					if (mData.type == 27) {
						addToDo("bendBall", mBall);
						contact.setEnabled(false);
						return;
					}
					addToDo("ghostCrashed",mData.object);
				}

				if (mBall.subtype == 2 || mBall.subtype==5)
					addToDo("removeBall", mBall);

				else if (mData.object.type == 24 && (mBall.subtype!=6 && mBall.subtype!=1 && mBall.subtype!=4)){
					addToDo("randomBounceBall", mBall);
				}

				playBallSound("l3.ogg");
				contact.setEnabled(true);

				// Subtypes 6, 1 and 4 still crash the ghost but pass through it.
				if (mBall.subtype == 6 || mBall.subtype==1 || mBall.subtype==4){
					contact.setEnabled(false);
				}


			} else if (mData.type == -101) {

                final BBrick rocker = (BBrick) mData.object;
				animateBouncingRocker(rocker);
				playBallSound("buzz1.ogg");

			} else if (mData.type == -110) {

                final BBrick rocker = (BBrick)mData.object;
				animateBouncingRocker2(rocker);

			}else if (mData.type ==-134){ // GHOST SWIRL
				addToDo("swirl",mData.object);

				// PADDLE
			} else if (mData.type == 14){
				if (mBall.getX()<paddle.getX()){
					contact.setEnabled(false);
				}
				if (mBall.body!=null && mBall.body.getLinearVelocity().x<0) {
					playBallSound("l5.ogg");
				}

			} else if (mData.type == 15) {
				// The right edge only catches balls left of 90% of the paddle width. With a width
				// of 100 and x at 0, a ball past 90 passes through.
				if (mBall.getX() > paddle.getX() + (paddle.getWidth() * 0.9f)) {
					contact.setEnabled(false);
				}
				if (mBall.body!=null && mBall.body.getLinearVelocity().x>0) {
					playBallSound("l7.ogg");
				}

			} else if ( mData.type == -100 ){

				if (mBall.subtype!=2 && state.arenaLevels==null)
					if (state.startedFinishing<0)   hitStar((BBrick) mData.object);
				contact.setEnabled(false);

			} else if ( mData.type == 10){
				mBall.pointBoost=0;
				if (paddle!=null){



					if ( mBall.ignorePaddle>0){

						contact.setEnabled(false);
					}else{

						// STICK?
						if (paddle.sticky && mBall.stickedPaddle==null){
							contact.setEnabled(false);

							// The velocity is saved before it is zeroed on the next lines.
							mBall.stickedVelocity = mBall.body.getLinearVelocity();

							if (!paddlePhysics) {
								// limit max speed of bouncing if not standaard paddle physics
								mBall.stickedVelocity = calculateBallVelocity(
										mBall.body.getLinearVelocity(),
										paddle.getCenterX() - mBall.getX()
										, paddle.size);
							}
							mBall.body.setLinearVelocity(0,0);
							mBall.stickedPaddle = paddle;

							reassessHandArrow();

							mBall.initialStickPoint.x = mBall.getX() - paddle.getX();
							mBall.initialStickPoint.y = mBall.getY() - paddle.getY();
							// The stick point is kept at least 60% of the paddle height up. With a
							// height of 40, it is at least 24.
							if (mBall.initialStickPoint.y < paddle.getHeight()*0.6f )
								mBall.initialStickPoint.y = paddle.getHeight()*0.6f;

							mBall.unstickCountdown = 180;

						}else{

							// bounce

							paddle.pushAnimation("bounce", false, false);
							paddle.alpha=1;
							paddle.pushAnimation("standby", true, false);

							if (mBall.stickedPaddle!=null){

								animateBounce(mBall,40,0,1);


							}else{


								if (!paddlePhysics) {
									// limit max speed of bouncing if not standaard paddle physics
									mBall.bouncePosition = paddle.getCenterX() - mBall.getX();
									// When paddlePhysics is false, the bounce is queued with its
									// offset from the paddle centre instead of being left to the
									// solver.
									addToDo("bounceBall", mBall);
								}else{
									if (mBall.stickedPaddle==null)
										playBallSound("l4.ogg");

								}
								animateBounce(mBall,40,0,10);


							}
						}
					}
				}
			} else {
				if (mBall.subtype == 2 || mBall.subtype==5) {
					animateBounce(mBall, 40, 0, 10);
				}

			}
			// GHOST COLLISION
		}else if (mGhost!=null){

			// Ghost type 26 passes through the paddle and every negative type.
			if (mGhost.type == 26 && ( mData.type==10 || mData.type<0 ) )
				contact.setEnabled(false);
			else if (mData.type == -101)
			{
				contact.setEnabled(false);
			} else if (mData.type == -110) {
				contact.setEnabled(false);
			} else if (mData.type == -151 && state.crystal==2) {
				contact.setEnabled(false);
			} else if (mData.type == -152 && state.crystal==1	) {
				contact.setEnabled(false);
			} else if (mData.type < 0 ) {
                if (mData.type == -13) {

                   final BBrick b = (BBrick) mData.object;
                    if (b.delay != 0) {
                        contact.setEnabled(false);
                    }

                }else if (mGhost.type >= 20 && mGhost.type < 40 &&!(mData.type==-100) && !(mData.type==-200))
					contact.setEnabled(true);
				else
					contact.setEnabled(false);

			}else if (mData.type==5 || mData.type==10){// ENEMY
				if (mData.type==10){
					addToDo("ghostOnPaddle",mGhost);
					addToDo("ghostCrashedPaddle",mGhost);
				}else {
					addToDo("ghostCrashed",mGhost);
				}
			}else{
				contact.setEnabled(false);
			}

		}

		else{

			// A pair involving type -12 keeps its contact enabled.
			if (d1.type==-12 || d2.type==-12){
				return;
			} else if (d1.type==-200){
				collisionWithMovable((BBrick) d1.object, d2, contact);
			}else if (d2.type==-200){
				collisionWithMovable((BBrick) d2.object, d1, contact);
			}else if (d1.type == -101 || d2.type == -101) {

				// IGNORE ROCKLETS ON ROCKLETSE
				contact.setEnabled(false);
			} else if (d1.type == -110 || d2.type == -110) {

				// IGNORE ROCKLETS ON ROCKLETSE
				contact.setEnabled(false);
			}else if (d1.type == 10 && (d2.type>=20 && d2.type<80)){
				addToDo("ghostOnPaddle",d2.object);
				addToDo("ghostCrashedPaddle",d2.object);
			}else if (d2.type == 10 && (d1.type>=20 && d1.type<80)){
				addToDo("ghostOnPaddle",d1.object);
				addToDo("ghostCrashedPaddle",d1.object);
			} else if (isCollisionBetween(d1,d2,10,-100)){
				if (d1.type==-100) hitStar((BBrick) d1.object);
				else hitStar((BBrick) d2.object);

				contact.setEnabled(false);
			}else if (isCollisionBetween(d1,d2,10,-153)){
				BBrick crystalbutton;
				if (d1.object instanceof BBrick){
					crystalbutton=(BBrick)d1.object;
				}else{
					crystalbutton=(BBrick)d2.object;
				}
				if (crystalbutton.isVisible())
				{
					animateShine(crystalbutton,30,0);
					addToDo("crystalRefresh");
					// Only states 1 and 2 swap; any other value is left unchanged.
					if (state.crystal==1)
						state.crystal=2;
					else if (state.crystal==2)
						state.crystal=1;
				}
				contact.setEnabled(false);
			}else if (isCollisionBetween(d1,d2,10,-156)){
				BBrick crystalbutton;
				if (d1.object instanceof BBrick){
					crystalbutton=(BBrick)d1.object;
				}else{
					crystalbutton=(BBrick)d2.object;
				}
				if (crystalbutton.isVisible())
				{
					animateShine(crystalbutton,30,0);
					addToDo("crystalRefresh");
					if (state.crystal2==3)
						state.crystal2=4;
					else if (state.crystal2==4)
						state.crystal2=3;
				}
				contact.setEnabled(false);
			}else if (isCollisionBetween(d1,d2,10,11)){
				contact.setEnabled(false);
			}else if (isCollisionBetween(d1,d2,10,2)){
				contact.setEnabled(false);
			}else if (isCollisionBetween(d1,d2,10,3)){
				contact.setEnabled(false);
			}else if (isCollisionBetween(d1,d2,10,4)){
				contact.setEnabled(false);
			}else if (isCollisionBetween(d1,d2,10,12)){
				if (d1.type==12) removeBonus((BBonus) d1.object);
				else removeBonus((BBonus) d2.object);
			}else if (isCollisionBetween(d1,d2,13,1) || isCollisionBetween(d1,d2,13,2) || isCollisionBetween(d1,d2,13,3) || isCollisionBetween(d1,d2,13,4)){
				// type 13 keeps colliding with the borders
			}else{
				// Any pair not listed above that has no ball and no ghost does not collide.
				contact.setEnabled(false);
			}
		}
			
	}

	private BBData d1;
	private BBData d2;

	private BBall mBall;
	private BGhost mGhost;
	private BBData mData;

	long lastBallFrame;

	public void collisionWithMovable(BBrick ball, BBData data, Contact contact) {
		if (
				(data.type <= -1 && data.type >= -12)
						|| (data.type <= -21 && data.type >= -50)
						|| (data.type <= -102 && data.type >= -109)) {

            final BBrick brick = (BBrick) data.object;
			// Unbreakable bricks keep their life but still get the hit handling.
			if (!brick.isUnbreakable())brick.life-=5000;


			hitBrick(brick, null);
			contact.setEnabled(true);
			playBallSound("l2.ogg");

		} else if (data.type == -101){

			animateBouncingRocker((BBrick) data.object);
			contact.setEnabled(true);
			playBallSound("l2.ogg");

		} else if (data.type == -110){

			animateBouncingRocker((BBrick) data.object);
			contact.setEnabled(true);
			playBallSound("l2.ogg");

		}else if (data.type==12 || data.type == -100 ||(data.type >=20 && data.type<=80)){
				contact.setEnabled(false);

			// INDESTROYABLE BRICK WALL
		} else if (data.type == -13) {

				contact.setEnabled(false);

		}
	}



	/**
	 * No ball sounds play once startedFinishing passes 500. Only the first sound in a frame plays,
	 * because lastBallFrame is set even when nothing played.
	 */
	public void playBallSound(String name){
        if (state.startedFinishing<=500){
            // at most one ball sound per frame
            if (lastBallFrame!=frame) App.playSound(name);

            lastBallFrame=frame;
        }
	}

	public static BBonus getPoolBonus(){
		return poolBonus.obtain();
	}

	public static BBall getPoolBall(){
		return poolBall.obtain();
	}


	public static MaImage getSafePoolImage(){
		return pool.obtain();
	}



	MaImage[] bpool;
	int poz;
	boolean slowdevice;

	/**
	 * This is a ring of reused images that needs bpool to hold at least 500 entries. On slow
	 * devices it wraps at 250: from 249 the index goes to 250 and then to 0. A reused slot is
	 * reset even if its old image is still showing.
	 */
	public MaImage getPoolImage(){

		poz++;
		if (poz>=500 || ( slowdevice && poz>=250 )) poz=0;

		if (bpool[poz]==null) bpool[poz] = new MaImage();
		bpool[poz].reset();

		return bpool[poz];
	}
	
 
	public void animateBouncingBall(BBrick  rocker) {
            rocker.addAction(Actions.sequence(
					Actions.scaleTo(1.1f,1.1f,10), Actions.scaleTo(1,1,10),
					Actions.scaleTo(1.1f,1.1f,10), Actions.scaleTo(1,1,10),
					Actions.scaleTo(1.1f,1.1f,10), Actions.scaleTo(1,1,10),
					Actions.scaleTo(1.1f,1.1f,10), Actions.scaleTo(1,1,10)
					));
			rocker.addAction(Actions.sequence(
					Actions.alpha(0.4f,10), Actions.alpha(1,10),
					Actions.alpha(0.6f,10), Actions.alpha(1,10)
					));

            updateScore(1, 0, false);

    }

	/**
	 * A red channel below 0.6 marks the inactive grey state. Those hits only flash the rocker and
	 * do no damage.
	 */
	public void animateBouncingRocker2(BBrick  rocker) {
		if (rocker.getColor().r < 0.6f) {
			// Advancing by 1000 finishes any running colour sequence, which lasts 320 in total, so
			// a new flash starts from a settled colour.
			rocker.act(1000);
			playBallSound("bump1.ogg");
			rocker.addAction(Actions.sequence(
					Actions.color(new Color(1.0f,1.0f,1.0f,1),10),
					Actions.delay(300),
					Actions.color(new Color(0.5f,0.5f,0.5f,1),10)
			));
		} else {

			playBallSound("buzz1.ogg");
			rocker.life--;
			updateScore(15, 0, false);

			MaImage element = addElement(grGame, getPoolImage(), "whiteball", (int)rocker.getX(), (int)rocker.getY(), false);

			element.setWidth(rocker.getWidth());
			element.setHeight(rocker.getHeight());
			element.setScaleX(rocker.getScaleX());
			element.setScaleY(rocker.getScaleY());

			element.fx=rocker.fx;
			element.fy=rocker.fy;

			element.setOriginX(rocker.getOriginX());
			element.setOriginY(rocker.getOriginY());
			element.setRotation(rocker.getRotation());

			// The overlay stays hidden for 5, then shows at 0.6 alpha, fades out over 30 and
			// removes itself.
			element.setVisible(false);
			element.addAction(Actions.sequence(
					Actions.delay(5),Actions.alpha(0.6f),Actions.visible(true),
					Actions.alpha(0,30),
					Actions.removeActor()
			));

			// The rocker is removed only when life drops below zero. A rocker at life 2 is removed
			// on its third hit.
			if (rocker.life < 0) {
				removeBrick(rocker, false);
			}
		}
	}

	public void animateBouncingRocker(BBrick  rocker) {

		rocker.addAction(Actions.sequence(
				Actions.scaleTo(1.1f, 1.1f, 10), Actions.scaleTo(1, 1, 10),
				Actions.scaleTo(1.1f, 1.1f, 10), Actions.scaleTo(1, 1, 10),
				Actions.scaleTo(1.1f, 1.1f, 10), Actions.scaleTo(1, 1, 10),
				Actions.scaleTo(1.1f, 1.1f, 10), Actions.scaleTo(1, 1, 10)
		));
		rocker.addAction(Actions.sequence(
				Actions.alpha(0.4f, 10), Actions.alpha(1, 10),
				Actions.alpha(0.6f, 10), Actions.alpha(1, 10)
		));

		// Each hit costs one life and adds 15 points, with the same overlay and removal rule as
		// animateBouncingRocker2.
		rocker.life--;
		updateScore(15, 0, false);

		MaImage element = addElement(grGame, getPoolImage(), "whiteball", (int)rocker.getX(), (int)rocker.getY(), false);

		element.setWidth(rocker.getWidth());
		element.setHeight(rocker.getHeight());
		element.setScaleX(rocker.getScaleX());
		element.setScaleY(rocker.getScaleY());

		element.fx=rocker.fx;
		element.fy=rocker.fy;

		element.setOriginX(rocker.getOriginX());
		element.setOriginY(rocker.getOriginY());
		element.setRotation(rocker.getRotation());

		element.setVisible(false);
		element.addAction(Actions.sequence(
				Actions.delay(5),Actions.alpha(0.6f),Actions.visible(true),
				Actions.alpha(0,30),
				Actions.removeActor()
		));

		if (rocker.life < 0) {
			removeBrick(rocker, false);
		}
	}
}
