package ixbevik.brik;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaController;
import ixbevik.lib.MaControllerKey;
import ixbevik.lib.MaFieldType;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaOption;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysScreen;
import ixbevik.lib.tools.MaLevelMap;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {

    public static boolean paddlePhysics = false;

	BArm arms;

	MaImage barrier;
	BrikEditor editor;
	BPaddle paddle;
	BState state = new BState();

    Array<BBall> balls = new Array<>();
    Array<BBrick> followers = new Array<>();

	int lastHelppage = 0;
	MaLevelMap map;
	int lockback;
	Vector2 lastTouched;
	Vector2 currentTouched;


	boolean paddleTouched;

	boolean handlePointSet;

	Vector2 handlePoint;
    Vector2 screenCoords;
    Vector2 helperVector;
	public long firstPlay;

	BOptionsScreen optionsScreen;
	BMiniOptionsButtons optionsButtons;

	BApp ap;

	MaController controller;

	@Override
	public void back() {
		if (lockback>0) return;
		if (round.equals("options")||round.equals("help")||round.equals("selectepisode")) drawMainScreen();
		else if (round.equals("tuningshop")) {
			drawSelectLevel();
		}
		else if (round.startsWith("selectlevel")) {
			drawSelectEpisode();
			// lockback makes back() ignore presses while it is above zero, so one held press
			// cannot also leave the episode screen.
			lockback = 100;
		}
		else if (round.equals("mainscreen")) {
			// The first back on the main screen only shows a hint; a second one exits.
			if (onceback) {
				ap.order("isend");
				Gdx.app.exit();
			}
			else {
				onceback = true;
				ap.order(":"+ap.gl("Push back again to exit."));
			}


		}
		else if (round.equals("game")) {

			if (App.subsystem == MaSystem.TV) {
				if (!state.paused) showLevelDialog("pause");

			}
			else {

				// The first back during play shows the options; a second back while they are shown
				// leaves the level, returning to the editor for episode 'e'.
				if (optionsButtons.areOptionsShown()) {

					ap.order("ads:interstitial:show");

					if (state.episode=='e') {
						editor = new BrikEditor(this);
						if (editor.testing) editor.screen("editoredit");
						else editor.screen("editorlevel");
					}
					else drawSelectLevel();
				}
				else {
					optionsButtons.showOptions();

				}
			}

		}

	}
	@Override
	public Actor interfaceTouched() {

		Actor br = null;

		if (!round.equals("selectlevel"))
			br = super.interfaceTouched();
		else
		if (Gdx.input.justTouched()&&!justTouched) {
			touch.set(Gdx.input.getX(),Gdx.input.getY());
			stage.screenToStageCoordinates(touch);
			lastTouched.set(touch.x,touch.y);
		}
		else if (Gdx.input.isTouched()){
			currentTouched.set(Gdx.input.getX(),Gdx.input.getY());
			stage.screenToStageCoordinates(currentTouched);
		}
		else if (lastTouched.x!=-10000&&lastTouched.y!=-10000&&currentTouched.dst(lastTouched)<20){
			touch.set(lastTouched.x,lastTouched.y);
			lastTouched.set(-10000,-10000);

			br = interfaceTouchedReact();
		}
		else {
			justTouched = false;
			lastTouched.set(-10000,-10000);
		}

		return br;
	}
	public void touch() {

		Actor mark = interfaceTouched();
		if (mark!=null&&!optionsScreen.touched(mark)&&!justTouched) justTouched = optionsButtons.touched(mark);
		if (!justTouched) {

			if (round.equals("game")) {
				paddleTouch(mark);
			}
			else if (round.equals("selectlevel")) {
				if (mark==null) map.touchMap(touch,this);
			}
		}

		if (controller!=null) {


			controller.update();
			controller.nonClickablePeriod = 1;
			if (controller.selectingGroup==null) controller.selectingGroup = curIntGroup;
			float speed = 1;

			if (controller.getButton(MaControllerKey.Back)==1||controller.getButton(MaControllerKey.B)==1) {
				
				back();
				return;
			}
			if (controller.handArrow!=null&&(round.equals("tuningshop")||round.equals("selectlevel"))) {

				if (controller.getButton(MaControllerKey.Left)>=1&&controller.handArrow!=null) {

					speed += controller.getButton(MaControllerKey.Left)/10f;

					if (controller.getButton(MaControllerKey.Left)>2) speed++;
					controller.handArrow.setX(controller.handArrow.getX()-speed);
					// At the screen margin the arrow stays put and the map scrolls instead.
					if (controller.handArrow.getX()<App.px) {
						controller.handArrow.setX(App.px);
						map.moveMap(-speed,0);
					}

				}
				if (controller.getButton(MaControllerKey.Right)>=1&&controller.handArrow!=null) {
					speed += controller.getButton(MaControllerKey.Right)/10f;
					controller.handArrow.setX(controller.handArrow.getX()+speed);

					if (controller.handArrow.getX()>App.width-App.px-controller.handArrow.getWidth()) {
						controller.handArrow.setX(App.width-App.px-controller.handArrow.getWidth());
						map.moveMap(speed,0);
					}
				}
				if (controller.getButton(MaControllerKey.Up)>=1&&controller.handArrow!=null) {
					speed +=controller.getButton(MaControllerKey.Up)/10f;
					controller.handArrow.setY(controller.handArrow.getY()+speed);
					if (controller.handArrow.getY()>App.height-App.py-controller.handArrow.getHeight()) {
						controller.handArrow.setY(App.height-App.py-controller.handArrow.getHeight());
						map.moveMap(0,speed);
					}
				}
				if (controller.getButton(MaControllerKey.Down)>=1&&controller.handArrow!=null) {
					speed +=controller.getButton(MaControllerKey.Down)/10f;
					controller.handArrow.setY(controller.handArrow.getY()-speed);
					if (controller.handArrow.getY()+controller.handArrow.getHeight()<App.py) {
						controller.handArrow.setY(App.py-controller.handArrow.getHeight());
						map.moveMap(0,-speed);
					}
				}
				if (controller.getButton(MaControllerKey.A)==1) {

					touch.set(controller.getHandArrowX(),controller.getHandArrowY());
					lastTouched.set(-10000,-10000);
					interfaceTouchedReact();
					return;
				}

				if (controller.getAxis(MaControllerKey.Axis1LR)!=0){
					// The stick moves the arrow at 8 times speed but scrolls the map at only 4
					// times.
					controller.handArrow.setX(controller.handArrow.getX()+controller.getAxis(MaControllerKey.Axis1LR)*speed*8f);
					if (controller.handArrow.getX()<App.px) {
						controller.handArrow.setX(App.px);
						map.moveMap(-speed*4f,0);
					}
					if (controller.handArrow.getX()>App.width-App.px-controller.handArrow.getWidth()) {
						controller.handArrow.setX(App.width-App.px-controller.handArrow.getWidth());
						map.moveMap(speed*4f,0);
					}
				}
				if (controller.getAxis(MaControllerKey.Axis1UD)!=0){
					controller.handArrow.setY(controller.handArrow.getY()+controller.getAxis(MaControllerKey.Axis1UD)*speed*8f);
					if (controller.handArrow.getY()>App.height-App.py-controller.handArrow.getHeight()) {
						controller.handArrow.setY(App.height-App.py-controller.handArrow.getHeight());
						map.moveMap(0,speed*4f);
					}
					if (controller.handArrow.getY()<App.py) {
						controller.handArrow.setY(App.py);
						map.moveMap(0,-speed*4f);
					}
				}
			}
			else if (controller.handArrow!=null&&round.equals("game")) {
				// A press launches the first ball stuck to the paddle, otherwise fires the arms;
				// both end the frame's input handling.
				if (controller.getButton(MaControllerKey.A)==1&&!state.paused) {

					for (BBall b : balls) {
						if (b.stickedPaddle==paddle) {
							screenCoords.set(controller.getHandArrowX(),controller.getHandArrowY());
							// Aliases screenCoords; the subtraction below changes the shared
							// vector.
							Vector2 touchnew = screenCoords;
							;	touchnew.x -= b.getX();
							touchnew.y -= b.getY();

							Vector2 vec = helperVector;
							vec.x = 1;
							vec.y = 1;


						    playBallSound("l4.ogg");
							// Only the direction of (1, 1) is rotated, so the launch vector always
							// has length √2 whatever the distance to the arrow.
							vec.setAngle(touchnew.angle());

							startBall(b,vec.x,vec.y);

							return;
						}
					}

					if (arms!=null) {
						arms.discharge();
						arms = null;
					}
					return;
				}
				boolean manualpad = false;
				if (!state.paused) {
					float xm = controller.getAxisDead(MaControllerKey.Axis1LR);
					float ym = controller.getAxisDead(MaControllerKey.Axis1UD);
					// the vertical axis value also becomes the base speed for the buttons below
					speed = ym;
					if (xm!=0||ym!=0) {
						manualpad = true;
						// Full deflection chases the nearest ball at a quarter of its distance
						// past the paddle (100 units gives 25); any step is raised to at least 15
						// in size.
						if (xm==1||xm==-1) {
							BBall closeball = findClosestBall();
							if (closeball!=null) {

								if (closeball.getX()<paddle.getX()) xm = (paddle.getX()-closeball.getX())*xm/4f;
								else if (closeball.getX()>paddle.getX()+paddle.getWidth()*0.8f) xm = (closeball.getX()-(paddle.getX()+paddle.getWidth()*0.8f))*xm/4f;
							}
							else xm = xm * 25;

							if (xm>0&&xm<15) xm = 15;
							if (xm<0&&xm>-15) xm = -15;
							movePaddle(xm,ym*25);

						}
						else movePaddle(xm*15,ym*15);
					}
				}

				if (!state.paused&&!manualpad) if (controller.getButton(MaControllerKey.Left)>=1) {
					speed += controller.getButton(MaControllerKey.Left);

					BBall closeball = findClosestBall();
					if (closeball!=null)
					if (closeball.getX()<paddle.getX()) speed = (paddle.getX()-closeball.getX())/5f;

					if (speed<15) speed=15;
					movePaddle(-speed,0);

				}
				if (!state.paused&&!manualpad) if (controller.getButton(MaControllerKey.Right)>=1) {
					speed += controller.getButton(MaControllerKey.Right);

					BBall closeball = findClosestBall();
					if (closeball!=null)
						if (closeball.getX()>paddle.getX()+paddle.getWidth()*0.8f) speed = (closeball.getX()-(paddle.getX()+paddle.getWidth()*0.8f))/5f;

					if (speed<15) speed=15;
					movePaddle(speed,0);

				}
				if (!state.paused&&!manualpad) if (controller.getButton(MaControllerKey.Up)>=1) {
					speed +=controller.getButton(MaControllerKey.Up);

					movePaddle(0,+speed);

				}
				if (!state.paused&&!manualpad) if (controller.getButton(MaControllerKey.Down)>=1) {
					speed +=controller.getButton(MaControllerKey.Down);

					movePaddle(0,-speed);

				}
			}



			// Menu focus moves after the round-specific handling; on the help screen left and
			// right also flip pages.
			if (controller.getButton(MaControllerKey.Left)==1||controller.getAxisClickLow(MaControllerKey.Axis1LR)||controller.getAxisClickLow(MaControllerKey.AxisDpadLR)) {

				controller.selectClosest(frame,-1,0);

				if (round.equals("help")) drawHelp(lastHelppage-1);
			}
			else if (controller.getButton(MaControllerKey.Right)==1||controller.getAxisClickHigh(MaControllerKey.Axis1LR)||controller.getAxisClickHigh(MaControllerKey.AxisDpadLR)) {
				controller.selectClosest(frame,1,0);

				if (round.equals("help")) drawHelp(lastHelppage+1);

			}
			else if (controller.getButton(MaControllerKey.Up)==1||controller.getAxisClickHigh(MaControllerKey.Axis1UD)||controller.getAxisClickHigh(MaControllerKey.AxisDpadUD)) {
				controller.selectClosest(frame,0,1);
			}
			else if (controller.getButton(MaControllerKey.Down)==1||controller.getAxisClickLow(MaControllerKey.Axis1UD)||controller.getAxisClickLow(MaControllerKey.AxisDpadUD)) {
				controller.selectClosest(frame,0,-1);
			}
			else if (controller.getButton(MaControllerKey.A)==1){
				controller.clickSelected(frame);
			}
		}

		
	}
	/**
	 * Balls of subtype 2 or 5 are never chosen. min starts at 0, so when no ball qualifies the
	 * first ball is still returned; null comes back only for an empty list.
	 */
	public BBall findClosestBall() {
		float mindst = 10000;
		int min = 0;
		int i = 0;
		for (BBall b : balls) {
			if (!(b.subtype==5||b.subtype==2)) {
				if (b.dstc(paddle)<mindst) {
					mindst = b.dstc(paddle);
					min = i;
				}
			}
			i++;
		}

		i = 0;
		for (BBall b : balls) {
			if (i==min) return b;
			i++;
		}
		return null;
	}
	public void touchedPaddle() {
		paddleTouched = true;
		Vector2 touchnew = getScreenCoords();
		// Keeps the offset from the paddle origin to the finger, so dragging preserves the grab
		// point instead of jumping the paddle to the finger.
		handlePoint.x = touchnew.x- paddle.getX();
		handlePoint.y = touchnew.y- paddle.getY();
	}
	public Vector2 getScreenCoords() {
		screenCoords.x = Gdx.input.getX();
		screenCoords.y = Gdx.input.getY();
		// Returns the shared screenCoords vector, so the result is overwritten by the next call.
		return stage.screenToStageCoordinates(screenCoords);
	}

	public void paddleTouch(Actor mark) {

		if (state.paused) return;

		if (mark!=null&&mark==paddle&&Gdx.input.justTouched()) {
			touchedPaddle();
			handlePointSet = true;
		}
		else if (mark!=null&&mark==arms&&Gdx.input.justTouched()) {

			arms.discharge();
			arms = null;
		}
		else if (mark==null&&Gdx.input.justTouched()&&paddle!=null) {

			Vector2 touchnew = getScreenCoords();

			// The first half of this test is implied by the second, so a stuck ball is launched
			// only when the touch lies above the paddle's vertical centre.
			if ((paddle.startPosition||touchnew.y>paddle.getY()+paddle.getHeight()/2f)&&touchnew.y>paddle.getY()+paddle.getHeight()/2f) {

					for (BBall b : balls) {
						if (b.stickedPaddle==paddle) {
							touchnew.x -= b.getX();
							touchnew.y -= b.getY();



							Vector2 vec = helperVector;
							vec.x = 1;
							vec.y = 1;
							playBallSound("l4.ogg");
							vec.setAngle(touchnew.angle());

							startBall(b,vec.x,vec.y);
							break;
						}
					}

			}
			else
			if (touchnew.y<state.ballbarriery) {
				paddleTouched = true;
				handlePointSet = false;
			}

		}



		if (Gdx.input.isTouched()) {

			if (paddleTouched&&round.equals("game")&&!state.paused&&paddle!=null&&paddle.body!=null) {

				if (handlePointSet) {

					Vector2 touchnew = getScreenCoords();
					float deltaX = touchnew.x-paddle.getX()-handlePoint.x;
					float deltaY = touchnew.y-paddle.getY()-handlePoint.y;

					// -100000 is set on release, so the first touched frame after a release only
					// records the touch and does not move the paddle.
					if (touch.x!=-100000) {
						movePaddle(deltaX,deltaY);
					}


					touch.set(touchnew);
				}
				else {

					Vector2 touchnew = stage.screenToStageCoordinates(new Vector2(Gdx.input.getX(),Gdx.input.getY()));
					// Without a grip point the paddle eases toward the touch, offset 100 to the
					// right, at a tenth of the gap per frame, and takes a grip once it gets within
					// 20 units.
					float deltaX = touchnew.x-paddle.getX()-100;
					float deltaY = touchnew.y-paddle.getY();



					if (touch.x!=-100000) {

						movePaddle(deltaX/10,deltaY/10);
					}


					touch.set(touchnew);

					if (touch.dst(paddle.getX()+100,paddle.getY())<20) {

						touchedPaddle();
						handlePointSet = true;
					}
				}
			}
		}
		else {
			touch.x = -100000;
			stopPaddle();
			paddleTouched = false;
		}
	}

	public void stopPaddle() {

		if (paddle!=null&&paddle.body!=null) {
			paddle.pushAnimation("standby",true,true);
			paddle.body.setLinearVelocity(0,0);
		}
	}



	public void movePaddle(float deltaX, float deltaY) {
		if (paddle!=null&&paddle.body!=null&&paddle.additionalBodies[0]!=null) {

				if (deltaX==0&&deltaY==0) stopPaddle();
				else {
					// Scales input deltas by 50 / multiplier; with a multiplier of 100 a delta of
					// 30 becomes a velocity of 15.
					float mult = (1f / (MaPhys.multiplier / 50f));


					// At or above the barrier line upward motion is dropped, and every such call
					// makes the barrier 0.1 more opaque.
					if (paddle.getY()>=state.barriery&&deltaY>0) {
						barrier.getColor().a += 0.1f;
						deltaY = 0;
					}

					paddle.body.setLinearVelocity(deltaX * mult,deltaY * mult);

					// Scaling both components by the same factor keeps the direction; (30, 40) has
					// length 50, so with a limit of 25 it becomes (15, 20).
					if (paddle.body.getLinearVelocity().len()>paddle.limitspeed) {
						float mlt = paddle.limitspeed/paddle.body.getLinearVelocity().len();
						paddle.body.setLinearVelocity(paddle.body.getLinearVelocity().x*mlt,paddle.body.getLinearVelocity(). y*mlt);
					}

					if (!paddle.updateBody) paddle.pushAnimation("move", false, true);

					updateFollowers();
				}
			}

	}

	public void updateFollowers() {
		if (state.paused) return;
		if (paddle==null) return;



		for (BBrick f : followers) {

			if (f.type==-130) {

				float rot;
				f.setOrigin(f.getWidth()*0.12f, f.getHeight()/2f);

				// Maps the paddle height onto a tilt: y = 0 gives -90, y = barriery gives 90, half
				// way gives 0, then clamped to ±75.
				rot = 180f * paddle.getY() / state.barriery - 90;

				// A base angle of -180 mirrors the tilt so it runs the other way with height.
				if (f.strategySpeed==-180) rot = paddle.getY() * -180 / state.barriery + 90;
				if (rot<-75) rot = -75;
				if (rot>75) rot = 75;
				f.setRotation(f.strategySpeed+rot);

				if (f.body!=null) {


					float angle = (float)Math.toRadians(f.strategySpeed+rot);

					float diff = angle-f.body.getAngle();

					// Spins the body toward the target angle at a rate proportional to the
					// remaining gap, so it slows as it closes in.
					f.body.setAngularVelocity(diff*600/MaPhys.multiplier);

					f.physUpdate(MaPhys.multiplier);
				}
			}
			else if (f.type==-131||f.type==-132) {

				// Zone 1 snaps the follower under the paddle centre; zone 0 drives its body there
				// with speed equal to the gap.
				if (state.dangerzone==1) f.setX(paddle.getX()+ paddle.getWidth()/2f-f.getWidth()/2f);
				else if (state.dangerzone==0&&f.body!=null) {

					float celx = paddle.getX() + paddle.getWidth()/2f - f.getWidth()/2f;
					float addtox = (celx-f.getX())*1f;



					f.body.setLinearVelocity(addtox,0);
				}
			}  else if (f.type==-133) {

				if (f.body!=null) {

					float celx = paddle.getX() + paddle.getWidth()/2f - f.getWidth()/2f;
					// This follower tracks a fixed height of 1020 plus half the paddle height.
					float cely = 1020 + paddle.getY()/2f;
					float addtox = (celx-f.getX())*1f;
					float addtoy = (cely-f.getY())*1f;

					f.body.setLinearVelocity(addtox,addtoy);
				}

			}
		}
	}

	@Override
	public void actionHitOption(MaOption option) {
		if (option.optiontype== MaFieldType.Button) {
			if (option.name.equals("resume")) {

			}
			if (option.name.equals("restart")) {

			}
			if (option.name.equals("exit")) {


			}
		}
		else {
			// Non-button options step their position by one before updating.
			option.update(++option.pos);
		}

		reloadDefaultPrefs();
		animateClicking(option);
	}

	public void reloadDefaultPrefs() {
		Preferences prefs = Gdx.app.getPreferences(App.prefix+"pref");

		paddlePhysics = prefs.getBoolean("paddlePhysics",false);

		long now = Mel.getUnixtime();

		// The default equals now only on the first run, so firstPlay is written once.
		firstPlay = prefs.getLong("firstPlay", now);
		if (firstPlay==now) {
			prefs.putLong("firstPlay",Mel.getUnixtime());
			prefs.flush();
		}
		ap.reloadDefaultPrefs();

	}

	public void animateClicking(MaImage option) {

		// A large time step runs any pending actions to their end, so rapid clicks do not stack
		// scale changes.
		option.act(1000);
		option.addAction(Actions.sequence(Actions.scaleTo(0.9f,0.8f,10),Actions.scaleTo(1,1,10)));

	}

}
