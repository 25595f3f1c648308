package ixbevik.brik;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {

	static Pool<MaImage> pool=new Pool<MaImage>(16, 300) {
		@Override
		protected MaImage newObject() {
			return new MaImage();
		}
	};

	BArm arms;
	
	BrikEditor editor;
	
	BPaddle paddle;
	Group grGame=new Group();
	Group grShadow=new Group();
	
	BState state=new BState();
	
	Array<BBall> balls=new Array<BBall>();

	Array<BBrick> bricks=new Array<BBrick>();
	
	public int currentPaddle;
	
	String paddleLaser;
	
	int levelCurrent;
	
	Vector2 helperVector;
	
	// reacts to a named game event; returns false when the action is unknown
	public boolean doAction(String action, Object element) {		
		if (action.equals("screen-editormenu")) {
			editor = new BrikEditor(this);
			editor.screen("editormenu");
		} else if (action.startsWith("editor-")) {
			// Strips the 7-character "editor-" prefix: "editor-save" becomes "save".
			editor.action(action.substring(7), element);
		} else if (action.equals("crystalRefresh")) {
			playBallSound("arrow.ogg");
			crystalRefresh();
		} else if (action.equals("bonusPaddleLaser")) {
			App.playSound("laser3.ogg", .5f);
			paddleLaser(40f, (int) (paddle.getX() + paddle.getRealWidth() / 2f - 20), (int) (paddle.getY() + paddle.getRealHeight() * .6f), false);
		} else if (action.equals("pushBall")) {
			if (element != null) {
				BBall ball = (BBall) element;
				// The stored velocity is cleared after use, so a second push does nothing.
				if (ball.body != null && ball.stickedVelocity != null) {
					ball.body.setLinearVelocity(ball.stickedVelocity);
					ball.stickedVelocity = null;
				}
			}

		} else if (action.equals("ballExplosion")) {
			// With no balls the action is still reported as handled.
			if (balls.size == 0)
				return true;
			App.playSound("explosion.ogg", .5f);

			BBall ball;
			if (element == null)
				ball = balls.get(0);
			else
				ball = (BBall) element;
			if (ball.body != null) {
				// The velocity is stored before stopping the ball. The queued "pushBall" restores
				// it after the first five alpha steps of the shadow image.
				ball.stickedVelocity = ball.body.getLinearVelocity();
				ball.body.setLinearVelocity(0, 0);
			}
			float wi = 120;
			// Centres the image on the ball. A ball at x 100 and 20 wide has its centre at 110, so
			// the 120-wide image starts at 50.
			MaImage laser = addElement(grShadow, getSafePoolImage(), "explosion",
					(int) (ball.getX() + ball.getWidth() / 2f - wi / 2f), (int) (ball.getY() + ball.getHeight() / 2f - wi / 2f), false);
			laser.setWidth(wi);
			laser.setHeight(wi);
			laser.setOriginCenter();
			laser.getColor().a = 0;
			laser.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1f, 5.0f), Actions.scaleTo(1f, 1f, 5f), Actions.scaleTo(1.2f, 1f, 5f),
					Actions.scaleTo(1f, 1f, 5f), Actions.scaleTo(1.2f, 1f, 5f)));
			laser.addAction(Actions.sequence(Actions.alpha(1, 5), Actions.alpha(.9f, 5), Actions.alpha(1, 5), Actions.alpha(.9f, 5),
					Actions.alpha(1f, 5f), BActions.addToDo("pushBall", ball, this),
					Actions.alpha(0, 10), Actions.alpha(0, 100), BActions.returnToPool(laser, pool), Actions.removeActor()));

			wi = 10;
			// The smoke starts 10 wide and scales 24 times to 240.
			MaImage smoke = addElement(grShadow, getSafePoolImage(), "poofblack",
					(int) (ball.getX() + ball.getWidth() / 2f - wi / 2f), (int) (ball.getY() + ball.getHeight() / 2f - wi / 2f), false);

			smoke.setWidth(wi);
			smoke.setHeight(wi);
			smoke.setOriginCenter();
			smoke.getColor().a = 0;
			smoke.addAction(Actions.scaleTo(24, 24, 35));
			smoke.addAction(Actions.sequence(Actions.alpha(1, 5), Actions.alpha(0, 30), Actions.alpha(0, 100), BActions.returnToPool(smoke, pool),
					Actions.removeActor()));

			// Bricks within r of the 120-wide shadow image are destroyed. Bricks within 2r are
			// only shaken.
			int r = 150;
			wi = 60;
			MaImage laser2 = addElement(grGame, getSafePoolImage(), "explosion",
					(int) (ball.getX() + ball.getWidth() / 2f - wi / 2f), (int) (ball.getY() + ball.getHeight() / 2f - wi / 2f), false);
			laser2.setWidth(wi);
			laser2.setHeight(wi);
			laser2.getColor().a = 0;
			laser2.setOriginCenter();
			laser2.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1f, 5.0f), Actions.scaleTo(1f, 1f, 5f), Actions.scaleTo(1.2f, 1f, 5f),
					Actions.scaleTo(1f, 1f, 5f), Actions.scaleTo(1.2f, 1f, 5f)));
			laser2.addAction(Actions.sequence(Actions.alpha(1, 5), Actions.alpha(.9f, 5), Actions.alpha(1, 5), Actions.alpha(.9f, 5),
					Actions.alpha(1f, 5f), Actions.alpha(0, 10), Actions.alpha(0, 100), BActions.returnToPool(laser2, pool),
					Actions.removeActor()));

			for (BBrick b : bricks) {// go through alive bricks
				if (b != element) {
					if (b.body != null && b.counter > -1000) {
						// Type -200 and unbreakable bricks are never removed by the blast, though
						// they can still shake.
						if (b.dstc(laser) < r && b.type != -200 && !b.isUnbreakable()) {
							removeBrick(b, true);
						} else {
							// Shaking only starts on an idle brick. Overlapping blasts therefore
							// don't stack moves, and the bounce returns to the position taken
							// before any shake.
							if (b.dstc(laser) < r * 2 && b.getActions().size == 0) {
								b.addAction(Actions.sequence(
										Actions.moveTo(b.getX() + Mel.rand(-12, 12), b.getY() + Mel.rand(-12, 12), 15f),
										Actions.moveTo(b.getX(), b.getY(), 15f, Interpolation.bounceOut)));
							}
						}
					}
				}
			}
		} else if (action.equals("addBall")) {
			MaImage im = (MaImage) element;
			BBall b = addBall(
					im.getX(),im.getY(),
					Mel.randF(-1, 1), Mel.randF(-1, 1), 1f); 
			// "addBall" needs a BBall as element; the cast fails for any other MaImage.
			b.pointBoost = ((BBall)element).pointBoost;
			
			
		} else if (action.equals("randomBounceBall")) {
			BBall b = (BBall) element;
			if (b != null && b.body != null && paddle != null) {
				// Picks a random speed within the ball's above-speed range, then a random
				// direction.
				b.body.getLinearVelocity().scl(Mel.randF(b.minSpeedAbove, b.maxSpeedAbove) / b.body.getLinearVelocity().len());
				b.body.getLinearVelocity().setAngle(Mel.randF(0, 360));
			}
		} else if (action.equals("bounceBall")) {
			if (element != null) {
				BBall b = (BBall) element;
				if (b != null && b.body != null && paddle != null) {
					b.body.setLinearVelocity(calculateBallVelocity(b.body.getLinearVelocity(),b.bouncePosition,paddle.size));
				}

				if (paddle != null && b.body != null) {
					Vector2 v1=b.body.getLinearVelocity();
					Vector2 v2=paddle.body.getLinearVelocity();
				
				
					// Blends ball and paddle by speed share. With a ball speed of 30 and a paddle
					// speed of 10, the ratio is .75. A ball angle of 80 and a paddle angle of 0
					// then give 60, and the ball keeps 75% of its speed.
					float ratio=v1.len()/(v1.len()+v2.len());
					
					float angle=(v1.angle()*ratio+v2.angle()*(1f-ratio));
					
					b.body.getLinearVelocity().setAngle(angle);
					b.body.getLinearVelocity().scl(ratio);
				}
						
				playBallSound("l4.ogg");
			}

		} else if (action.equals("dropStar")) {
			BBrick b = (BBrick) element;
			addStar(b);
		} else if (action.equals("dropBonus")) {
			BBrick b = (BBrick) element;
			addBonus(b);
		} else if (action.equals("dropFinish")) {
			MaImage b = (MaImage) element;
			addBonus(b, 'e');
		} else if (action.equals("dropGem")) {
			BBrick b = (BBrick) element;
			addGem(b);
		} else if (action.equals("lowerall")) {
			App.playSound("star1.ogg", 1f);
			MaImage im = (MaImage) element;
			for (BBrick b : bricks) {// go through  bricks
				// Type -175 bricks are never touched by "lowerall".
				if ((b != element)&&(b.body != null)&&(b.type!=-175)) {
					if (b.getY() < im.getY() + im.getHeight() / 2f) {
						// Bricks below the image's midpoint are removed, except type -100. Types
						// -153 and -156 are removed only above ballbarriery. Higher bricks move
						// down by im.getY() - barriery - 200: with a y of 800 and a barriery of
						// 100, that is 500.
						if (b.type!=-100 && (b.type != -153 || b.getY()>state.ballbarriery) && (b.type != -156 || b.getY()>state.ballbarriery))
							removeBrick(b, true);
					} else {
						b.addAction(Actions.moveTo(b.getX(), b.getY() - im.getY() + state.barriery+ 200, 35f));
					}
				}
			}
		} else if (action.equals("ghostExplode")) {
			BGhost ghost = (BGhost) element;
			if (paddle.dstc(ghost) < 200) {
				ghost.dontTakeLifeFrames = 0;

				if (state.mode == 0) {
					explodeGhost(ghost);
					// In mode 0 the paddle drops to size 1 at most, and the queued "ensmall" then
					// takes one more step. Size 3 ends at 0.
					if (paddle.size > 1) {
						paddle.size = 1;
					}
					addToDo("ensmall");
				} else {
					animateExplode(paddle, 10, 0, 5);
					state.lives--;
					// Once lives go below zero, every ball is queued for removal.
					if (state.lives < 0) {

						for (BBall ball : balls) {
							addToDo("removeBall",ball);
						}
					}
				}
				addToDo("ghostCrashed", ghost);
				redrawLevelData();
			} else {
				if (state.mode == 0) {
					explodeGhost(ghost);
				}
				addToDo("ghostCrashed", ghost);
				redrawLevelData();
			}

		} else if (action.equals("ghostOnPaddle")) {
			BGhost ghost = (BGhost) element;
			if (ghost.type == 25) {
				if (ghost.enabled == true && ghost.lives >= 0&& paddle.hasField<=0) {
					// The 180 countdown starts only from zero, so repeated contact does not
					// restart it.
					if (ghost.dontTakeLifeFrames <= 0 && ghost.counter == 0) {
						ghost.counter = 180;
					}
				}
			}
		} else if (action.equals("swirl")) {
			BBrick swirl = (BBrick) element;
			if (swirl.strategyDirection <= 1) {
				// check if there are replacements
				boolean thereis = false;
				for (BBrick b : bricks) {
					if (b.type != -134 && b.body != null) {
						// Bricks beyond x 5000 are parked for the next wave. If none are parked,
						// the swirl only fades out and disables its body.
						if (b.getX() > 5000) {
							thereis = true;
							break;
						}
					}
				}
				if (!thereis) {// finish it
					swirl.addAction(Actions.scaleTo(.2f, .2f, 50f));
					swirl.addAction(Actions.alpha(0, 50));
					if (swirl.body != null)
						swirl.body.setActive(false);
					return true;
				}

				playBallSound("fan1.ogg");
				blink();
				if (swirl.body != null)
					swirl.body.setActive(false);
				state.physicsPause = 65;
				// Raising strategyDirection above 1 keeps this branch from running again while it
				// stays there.
				swirl.strategyDirection = 400;

				swirl.addAction(Actions.sequence(Actions.alpha(0f, 50f), Actions.alpha(0f, 250f), Actions.alpha(0, 10), Actions.alpha(1, 10),
						Actions.alpha(0, 10), Actions.alpha(1, 10)));
				swirl.addAction(Actions.sequence(Actions.scaleTo(.2f, .2f, 50f), Actions.scaleTo(.2f, .2f, 250f), Actions.scaleTo(1f, 1f, 30f),
						Actions.scaleTo(1.2f, 1.2f, 30f), Actions.scaleTo(1f, 1f, 30f)));
				// Parked bricks always end 10000 left of where they were parked, whichever way
				// they travel. A brick parked at 10200 ends at 200. Even levels place it at x-9000
				// and slide it 1000 left; odd levels place it at x-11000 and slide it 1000 right.
				// Bricks in play slide 1000 out, then jump to their start x plus 10000, which
				// parks them for a later swirl.
				levelCurrent++;
				for (BBrick b : bricks) {
					if (b.type != -134 && b.body != null ) {
						if (b.getX() > 5000) {
							if(levelCurrent%2==0) {
								b.setX(b.getX()-9000);
								b.addAction(Actions.moveTo(b.getX()-1000, b.getY(), 100f));
							}else { 
								b.setX(b.getX()-11000);
								b.addAction(Actions.moveTo(b.getX()+1000, b.getY(), 100f));
							}
							b.body.setActive(true);
						} else {
							if(levelCurrent%2==0) {
								b.addAction(
									Actions.sequence(
										Actions.moveTo(b.getX()-1000, b.getY(), 100f), 
										Actions.moveTo(b.getX()+10000, b.getY())));
							}else {
								b.addAction(
										Actions.sequence(
											Actions.moveTo(b.getX()+1000, b.getY(), 100f), 
											Actions.moveTo(b.getX()+10000, b.getY())));
							}
							b.body.setActive(false);
						}
					}
				}
			}

		} else if (action.equals("bendBall")) {
			if (element != null) {
				BBall b = (BBall) element;
				if (b != null && b.body != null && paddle != null) {
					
					helperVector.x=b.body.getLinearVelocity().x;
					helperVector.y=b.body.getLinearVelocity().y;
					// Turns the current velocity by a random angle between -45 and 45 degrees.
					helperVector.rotate(Mel.rand(-45,45));
					b.body.setLinearVelocity(helperVector);
				}
				App.playSound("bubble.ogg", .3f);
			}
		} else if (action.equals("ghostCrashed")) {
			BGhost ghost = (BGhost) element;
			if (ghost.type > 22 && ghost.lives <= 0) {
				animateExplode(ghost, 10, 0, 5);
			} else if(ghost.type > 22) {
				animateBlinkCircle(grGame, ghost, 10, 0);
			}
			removeGhost(ghost);
			state.pointedGhosts++;
			// Integer division shrinks the reward: 25, 12, 8, 6 and so on down to 2 for the ninth
			// ghost. From the tenth ghost on, or once finishing has started, no points are given.
			if (state.startedFinishing < 0 && state.pointedGhosts < 10) {
				updateScore(25 / state.pointedGhosts, 0, false);
			}
		} else if (action.equals("ghostCrashedPaddle")) {
			BGhost ghost = (BGhost) element;
			// Type 25 ghosts are not consumed by hitting the paddle.
			if(ghost.type==25) {
				return true;
			} else {
				if (ghost.type > 22 && ghost.lives <= 0) {
					animateExplode(ghost, 10, 0, 5);
				} else if(ghost.type > 22) {
					animateBlinkCircle(grGame, ghost, 10, 0);
				}
				removeGhost(ghost,20);
				state.pointedGhosts++;
				if (state.startedFinishing < 0 && state.pointedGhosts < 10) {
					updateScore(25 / state.pointedGhosts, 0, false);
				}
			}
		} else if (action.equals("ghostCrashedSilver")) {
			BGhost ghost = (BGhost) element;
			animateBlinkCircle(grGame, ghost, 10, 0);
			removeGhost(ghost,40);
			state.pointedGhosts++;
			if (state.startedFinishing < 0 && state.pointedGhosts < 10)
				updateScore(25 / state.pointedGhosts, 0, false);
		} else if (action.equals("sticky")) {
			stopShooting();
			paddle.sticky = true;
		} else if (action.equals("removeBall")) {
			BBall b = (BBall) element;
			removeBall(b, true);
		} else if (action.equals("shot")) {
			// Shots fire only in shooter mode, size -10: two shots at 25% and 65% of the paddle
			// width, from 85% of its height.
			if(paddle.size==-10) {
				addShot(paddle.getX()+paddle.getWidth()*.65f ,paddle.getY()+paddle.getHeight()*.85f, 0,paddle.shotSpeedY,1f);
				addShot(paddle.getX()+paddle.getWidth()*.25f ,paddle.getY()+paddle.getHeight()*.85f, 0,paddle.shotSpeedY,1f);
				paddle.pushAnimation("shot", false, false);
			}
		} else if (action.equals("shooter")) {
			playBallSound("laser3.ogg");
			paddle.sticky = false;
			if(paddle.size!=-10) {
				paddle.size = -10;
			}

			paddle.lastShot=0;
			paddle.bonusCounter = 20 * 60;
			paddle.pushAnimation("size" + paddle.size, false, false);
			paddle.updateAnimation(0.0166666668f,true);
			setupPaddle(currentPaddle);
		} else if (action.equals("field")) {
			paddle.hasField=3600;
		} else if (action.equals("arms")) {
			if(arms==null) {
				addArms();
			}
		} else if (action.equals("lightsoff")) {
			App.playSound("star3.ogg", 1f);
			Color c = new Color(0, 0, 0, 1);
			for (BBrick b : bricks) {
				// Only bricks with red above .95 fade to black. They hold for 400, then fade back.
				if (b.body != null && b.counter > -1000 && b.getColor().r > .95f) {
					b.addAction(Actions.sequence(Actions.color(c, 20f), Actions.delay(400f), Actions.color(b.getColor(), 20f)));
				}
			}
		} else if (action.equals("enlarge")) {
			playBallSound("info4.ogg");
			stopShooting();
			paddle.size++;
			// Size stays within -1 to 4. At a limit, neither the 1200 timer nor the animation is
			// reset.
			if (paddle.size > 4) {
				paddle.size = 4;
			} else {
				paddle.bonusCounter =  20 * 60;
				paddle.pushAnimation("size" + paddle.size, false, false);
			}

		} else if (action.equals("ensmall")) {
			playBallSound("info1.ogg");
			stopShooting();
			paddle.size--;
			if (paddle.size < -1) {
				paddle.size = -1;
			} else {
				paddle.bonusCounter = 20 * 60;
				paddle.pushAnimation("size" + paddle.size, false, false);
			}
		} else if (action.equals("whiteLine")) {
			state.whiteLines += 600;
			addWhiteLines();

		} else if (action.equals("magneticBalls")) {
			for (int i = 0; i < balls.size; i++) {
				BBall b = balls.get(i);

				// Subtypes 2 and 5 keep their type.
				if (b.subtype != 2 && b.subtype != 5) {
					b.setSubtype(3, this);
					normaliseBall(b);
				}
			}
		} else if (action.equals("rocketBalls")) {
			for (int i = 0; i < balls.size; i++) {
				BBall b = balls.get(i);
				b.setSubtype(1, this);
				normaliseBall(b);
			}
		} else if (action.equals("fireBalls")) {
			for (int i = 0; i < balls.size; i++) {
				BBall b = balls.get(i);
				b.setSubtype(4, this);
				b.region = this.getRegion("fireball");
				b.rebuildBody(1f);
				// Only trails 0 to 5 are updated; null slots are skipped.
				for (int j = 0; j < 6; j++) {
					if (b.trails[j] != null) {
						b.trails[j].region = getRegion("fireball");
						b.trails[j].setScale(2f, 2f);
					}
				}
			}
		} else if (action.equals("steelBalls")) {
			for (int i = 0; i < balls.size; i++) {
				BBall b = balls.get(i);
				b.setSubtype(6, this);
				b.region = this.getRegion("silverball");
				normaliseBall(b);
				for (int j = 0; j < 6; j++) {
					if (b.trails[j] != null) {
						b.trails[j].region = getRegion("silverball");
						// Trail 0 is hidden by a zero scale.
						if (j == 0) {
							b.trails[j].setScale(0, 0);
						} else {
							b.trails[j].setScale(1, 1);
						}
					}
				}
			}
		} else if (action.equals("slowBalls")) {
			stopShooting();
			for (int i = 0; i < balls.size; i++) {
				BBall b = balls.get(i);
				if (b.body != null && b.subtype != 2) {
					// Subtypes 1, 3, 4 and 6 fall back to 0 before the speed change. Here only
					// subtype 2 is skipped, while "speedBalls" also skips 5.
					if (b.subtype == 1 || b.subtype == 3 || b.subtype == 4 || b.subtype == 6) {
						b.setSubtype(0, this);
						normaliseBall(b);
					}
					b.minSpeedAbove = 18.75f;
					b.maxSpeedAbove = 36.4f;
					b.minSpeedBelow = 2f;
					b.maxSpeedBelow = 15f;
					// On TV the below-paddle speeds are lower.
					if (App.subsystem==MaSystem.TV) {
						b.minSpeedBelow = 2f;
						b.maxSpeedBelow = 7.5f;
					}
					b.getColor().r = .6f;
					b.getColor().g = .8f;
					b.getColor().b = .8f;
					// Halves the current velocity; "speedBalls" doubles it.
					b.body.setLinearVelocity(b.body.getLinearVelocity().scl(.5f));
				}
			}
		} else if (action.equals("speedBalls")) {
			stopShooting();
			for (int i = 0; i < balls.size; i++) {
				BBall b = balls.get(i);
				if (b.body != null && b.subtype != 2 && b.subtype != 5) {
					if (b.subtype == 1 || b.subtype == 3 || b.subtype == 4 || b.subtype == 6) {
						b.setSubtype(0, this);
						normaliseBall(b);
					}
					b.minSpeedAbove = 35f;
					b.maxSpeedAbove = 55f;
					b.minSpeedBelow = 8f;
					b.maxSpeedBelow = 45f;
					if (App.subsystem==MaSystem.TV) {
						b.minSpeedBelow = 2f;
						b.maxSpeedBelow = 12.5f;
					}
					b.getColor().r = .8f;
					b.getColor().g = .8f;
					b.getColor().b = .6f;
					b.body.setLinearVelocity(b.body.getLinearVelocity().scl(2f));
				}
			}
		} else
			return false;
		return true;
	}
}
