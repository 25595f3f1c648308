package ixbevik.brik;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import ixbevik.lib.MaActions;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;
import ixbevik.libese.MsiToDo;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {

	/**
	 * Static, so every screen instance and the static addToDo helpers share one queue.
	 */
	public static MsiToDo todo = new MsiToDo();

	/**
	 * Freed images beyond 300 are discarded rather than kept; the pool starts with room for 16.
	 */
	static Pool<MaImage> pool = new Pool<MaImage>(16, 300) {
		@Override
		protected MaImage newObject() {
			return new MaImage();
		}
	};

	/**
	 * Same for bonuses, keeping at most 100 free.
	 */
	static Pool<BBonus> poolBonus = new Pool<BBonus>(16, 100) {
		@Override
		protected BBonus newObject() {
			return new BBonus();
		}
	};

	BPaddle paddle;

	Group grGame = new Group();
	Group grShadow = new Group();

	BState state = new BState();

	Array<BWall> wallObjects = new Array<>();
	Array<MaImage> wallKeys = new Array<>();
	Array<BBall> balls = new Array<>();
	Array<BBonus> bonuses = new Array<>();

	String paddleLaser;

	MaPhysImage[] whiteLine;

	StringBuilder sBuilder;

	boolean slowdevice;

	/**
	 * Places two 31x1280 barriers at the paddle's left and right edges and does nothing without a
	 * paddle. whiteLine must already hold at least two slots.
	 */
	public void addWhiteLines() {
        if (paddle!=null) {
            // Clears existing lines first, so a second call never leaves orphan bodies.
            removeWhiteLines();
            for (int i=0; i<2; i++) {
                whiteLine[i] = (MaPhysImage) addElement(grGame, new MaPhysImage(), "whiteline", (int) (paddle.getX() + (i * paddle.getWidth())), (int) paddle.getY(), false);
                whiteLine[i].setHeight(1280);
                whiteLine[i].setWidth(31);
                whiteLine[i].addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, 10), Actions.alpha(1f, 10))));
                // The body sits 31 to the left of its image; user data type is 14 for the left
                // line and 15 for the right.
                Body body = phys.addRectangle(whiteLine[i].getX() - 31, whiteLine[i].getY(), 31, 1280, 100);
                body.setType(BodyDef.BodyType.StaticBody);

                body.setFixedRotation(true);
                body.setUserData(new BBData(14 + i, whiteLine[i]));
                whiteLine[i].body = body;
            }
        }
	}

	/**
	 * Copies size, scale, flip, origin and rotation, but not position or colour.
	 */
	public void cloneImage(MaImage e, MaImage b) {
		e.setWidth(b.getWidth());
		e.setHeight(b.getHeight());
		e.setScaleX(b.getScaleX());
		e.setScaleY(b.getScaleY());
        e.fx = b.fx;
        e.fy = b.fy;
		e.setOriginX(b.getOriginX());
		e.setOriginY(b.getOriginY());
		e.setRotation(b.getRotation());
	}

	/**
	 * Only animates to alpha 0 and x scale 0; the actors and bodies stay until removeWhiteLines
	 * runs.
	 */
	public void fadeWhiteLines() {
        for (int i=0; i<2; i++) {
            if (whiteLine[i]!=null) {
                whiteLine[i].addAction(Actions.sequence(Actions.alpha(1f, 10), Actions.alpha(0f, 10), Actions.alpha(0.5f, 10), Actions.alpha(0f, 10)));
                whiteLine[i].addAction(Actions.sequence(Actions.scaleTo(1.1f, 1, 10), Actions.scaleTo(1, 1, 10), Actions.scaleTo(1.3f, 1, 10), Actions.scaleTo(0, 1, 10)));
            }
        }
	}

	/**
	 * Destroys each body before removing its actor and nulls both, so repeated calls do nothing.
	 */
	public void removeWhiteLines() {
        for (int i=0; i<2; i++) {
            if (whiteLine[i]!=null) {
                if (whiteLine[i].body!=null) {
                    MaPhys.destroyBody(whiteLine[i].body);
                    whiteLine[i].body = null;
                }
                whiteLine[i].remove();
                whiteLine[i] = null;
            }
        }
	}

	public void animateShine(BBrick b, int speed, int lag) {
		// A brick whose body is inactive is skipped, so the flip below, which turns its body off
		// until the scale-up finishes, cannot be restarted halfway.
		if (b.body == null || b.body.isActive() == false)
			return;

		if (b.type == -153 || b.type == -156) {
			b.setVisible(false);
			b.addAction(Actions.rotateBy(180, 60));
			// The body stays inactive for the whole 2x and back scale (30 + 30) and is reactivated
			// only at the end of the sequence.
			b.addAction(Actions.sequence(MaActions.setBodyActive(false, b), Actions.visible(true), Actions.scaleTo(2, 2, 30), Actions.scaleTo(1, 1, 30), MaActions.setBodyActive(true, b)));

			MaImage e = addElement(grGame, getPoolImage(), "whiteball", (int) b.getX(), (int) b.getY(), false);
			cloneImage(e, b);

			e.setVisible(false);
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(1f), Actions.visible(true), Actions.alpha(0f, speed), Actions.removeActor()));
		} else {
			if (b.isRound()) {
				MaImage e;
				if (b.isRoundR())
					e = addElement(grGame, getPoolImage(), "brik-white-r", (int) b.getX(), (int) b.getY(), false);
				else
					e = addElement(grGame, getPoolImage(), "brik-white-rr", (int) b.getX(), (int) b.getY(), false);
				cloneImage(e, b);

				e.setVisible(false);
				e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(1f), Actions.visible(true), Actions.alpha(0f, speed), Actions.removeActor()));

				// Round bricks below 10 life and gold bricks below 5000 are drawn at 0.9 scale.
				if (b.life<10) {
					b.setScaleX(0.9f);
					b.setScaleY(0.9f);
				}
			} else if (b.isBubble()) {

				// Types -106 and -107 each become one of two types with even odds; the region is
				// reloaded so the sprite matches the new type.
				if (b.type==-106) {
					if (Math.random()>0.5)
						b.type=-102;
					else
						b.type=-103;
					b.region=getRegion(BBrick.getBrickTypeName(b.type));
				} else if (b.type==-107) {
					if (Math.random()>0.5)
						b.type=-104;
					else
						b.type=-105;
					b.region=getRegion(BBrick.getBrickTypeName(b.type));
				}

				animateShineSimple(grGame, b, speed, lag);
			} else
				animateShineSimple(grGame, b, speed, lag);
		}

		if (b.isGold()) {
			if (b.life<5000) {
				b.setScaleX(0.9f);
				b.setScaleY(0.9f);
			}
		}
	}

    public void animateBlinkCircle(Group g, MaImage b, int speed, int lag) {
        MaImage e = addElement(g, getPoolImage(), "whiteball", (int) b.getX(), (int) b.getY(), false);
        cloneImage(e, b);

        e.setVisible(false);
        e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(1f), Actions.visible(true), Actions.alpha(0f, speed), Actions.removeActor()));
    }

    /**
     * A 7-wide strip sweeps along the brick's length. Only rotations of exactly 90, 180 and 270
     * get their own direction; every other angle uses the horizontal sweep.
     */
    public void animateShineSimple(Group g, MaImage b, int speed, int lag) {
        if (b!=null) {
            MaImage e = addElement(g, getPoolImage(), "break-small", (int) b.getX(), (int) b.getY(), false);
            e.setWidth(7);
            e.setHeight(b.getHeight());
            e.setOrigin(b.getOriginX(),b.getOriginY());
            e.setRotation(b.getRotation());
            e.fx = b.fx;
            e.fy = b.fy;

            e.setVisible(false);

            Logg.list("rot",b.getRotation(),b.getRealWidth(),b.getRealHeight());

            if (b.getRotation()==90) {
                if (b.getRealWidth() < 0) {
                    e.setY(b.getY() + b.getRealWidth());
                }
                e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(0, b.getRealWidth(), speed), Actions.removeActor()));
            } else if (b.getRotation()==180) {
                // With a negative real width the start is shifted so the sweep stays over the
                // brick; rotation 180 with real width -60 starts at x - 60 and moves +60.
                if (b.getRealWidth() < 0) {
                    e.setX(b.getX() + b.getRealWidth());
                }
                e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(-b.getRealWidth(), 0, speed), Actions.removeActor()));
            } else if (b.getRotation()==270) {
                if (b.getRealWidth() > 0) {
                    e.setY(b.getY() - b.getRealWidth());
                }
                e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(0, b.getRealWidth(), speed), Actions.removeActor()));
            } else {

                if (e.getRealWidth() < 0) {
                    e.setX(b.getRightX());
                }
                e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(b.getRealWidth(), 0, speed), Actions.removeActor()));
            }

            // Fade in over speed/6, hold for speed - speed/3, fade out over speed/2, with integer
            // division; speed 60 gives 10, 40 and 30 frames after the lag.
            e.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(lag), Actions.alpha(1, speed / 6), Actions.delay(speed - speed / 3), Actions.alpha(0, speed / 2)));

        }
    }

    public void animateShineSimpleOld(Group g, MaImage b, int speed, int lag) {
        if (b!=null) {
            MaImage e = addElement(g, getPoolImage(), "break-small", (int) b.getX(), (int) b.getY(), false);
            e.setWidth(7);
            e.setHeight(b.getHeight());
            e.setOrigin(b.getOriginX(),b.getOriginY());
            e.setRotation(b.getRotation());
            e.fx = b.fx;
            e.fy = b.fy;

            e.setVisible(false);

            if (b.getRotation()==90 || b.getRotation()==270) {
                e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(0, b.getRealWidth(), speed), Actions.removeActor()));
            } else {
                e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(b.getRealWidth(), 0, speed), Actions.removeActor()));
            }

            e.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(lag), Actions.alpha(1, speed / 6), Actions.delay(speed - speed / 3), Actions.alpha(0, speed / 2)));

        }
    }

	/**
	 * Subtype -1 gets no particles. speed grows on every pass; starting at 30 with count 4 gives
	 * 30, 32, 36 and 42.
	 */
	public void animateBounce(BBall b, int speed, int lag, int count) {
		if (b.subtype == -1)
			return;

		for (int i = 0; i < count; i++) {
			speed += i * 2;

			MaImage e;

			if (b.subtype == 2 || b.subtype == 5) {
				e = addElement(grShadow, getPoolImage(), paddleLaser, (int) (b.getX() + Mel.rand(0, b.getWidth())), (int) b.getY(), false);
			} else {
				e = addElement(grShadow, getPoolImage(), "ball-after", (int) (b.getX() + Mel.rand(0, b.getWidth())), (int) b.getY(), false);
			}
			e.setWidth(b.getWidth() / 2f);
			e.setHeight(b.getWidth() / 2f);

			e.setVisible(false);
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(Mel.rand(-80, 80), Mel.rand(-80, 80), speed), Actions.removeActor()));
			e.setRotation(Mel.rand(0, 360));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(0, speed)));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.rotateBy(Mel.rand(-60, 60), speed)));

			// Queued once per particle, so count removeBall entries are added for one ball.
			if (b.subtype == 2 || b.subtype == 5) {
				addToDo("removeBall", b);
			}
		}
	}

	public void animateExplode(MaImage b, int speed, int lag, int count) {
		for (int i = 0; i < count; i++) {
			speed += i * 2;

			MaImage e = addElement(grShadow, getPoolImage(), "explosion", (int) b.getX(), (int) b.getY(), false);
			e.setWidth(50);
			e.setHeight(50);
			e.setOriginCenter();

			e.setVisible(false);
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(Mel.rand(-10, 10), Mel.rand(-10, 10), speed), Actions.removeActor()));
			e.setRotation(Mel.rand(0, 360));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(0, speed)));

			// Only a BGhost of type 25 grows to 6x; everything else grows to 2x.
			if (b.type == 25 && b instanceof BGhost) {
				e.addAction(Actions.sequence(Actions.delay(lag),  Actions.scaleTo(6, 6, speed)));
			} else {
				e.addAction(Actions.sequence(Actions.delay(lag),  Actions.scaleTo(2, 2, speed)));
			}
		}
	}

	/**
	 * Skipped on slow devices. The light is a square as wide as the brick, centred on it; a 100x40
	 * brick at (0,0) gets a 100x100 light at (0,-30).
	 */
	public void animateLight(BBrick b, int speed, int lag, float scale) {
		if (slowdevice == true)
			return;

		MaImage e;
		// Premium draws the light in the game group, otherwise behind it in the shadow group.
		if (App.premium)
			e = addElement(grGame, getPoolImage(), "light2", 0, 0, false);
		else
			e = addElement(grShadow, getPoolImage(), "light2", 0, 0, false);
		e.setWidth(b.getWidth());
		e.setHeight(b.getWidth());
		e.setOriginCenter();
		e.setX(b.getX() + b.getWidth() / 2f - e.getWidth() / 2f);
		e.setY(b.getY() + b.getHeight() / 2f - e.getWidth() / 2f);

		e.setColor(b.brickColor);
		e.setVisible(false);
		e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.alpha(0, speed), Actions.removeActor()));
		e.addAction(Actions.sequence(Actions.delay(lag), Actions.scaleTo(scale, scale, speed)));

	}

	public void animateRubbish(BBrick b, int speed, int lag, int count) {
		for (int i = 0; i < count; i++) {
			speed += i * 2;
			MaImage e = addElement(grGame, getPoolImage(), "break-small", (int) (b.getX() + Mel.rand(0, b.getWidth())), (int) b.getY(), false);
			e.setWidth(b.getWidth() / 4f);
			e.setHeight(b.getWidth() / 4f);
			e.setColor(b.brickColor);

			e.setVisible(false);
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.visible(true), Actions.moveBy(Mel.rand(-100, 100), Mel.rand(-150, -250), speed), Actions.removeActor()));
			e.setRotation(Mel.rand(0, 360));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.alpha(0, speed)));
			e.addAction(Actions.sequence(Actions.delay(lag), Actions.rotateBy(Mel.rand(-60, 60), speed)));
		}
	}

	public void showWall(float peakAlpha, MaImage e, String name) {
		if (e == null)
			return;
		if (name == null)
			return;

		float alpha = e.getColor().a;
		// wallKeys and wallObjects are parallel arrays; a registered wall fades back to its stored
		// alpha instead of its current one.
		if (wallKeys.contains(e, false)) {
			BWall old = wallObjects.get(wallKeys.indexOf(e, false));
			alpha = old.alpha;
		}

		// Jumps to peakAlpha at once, then returns over 35.
		e.addAction(Actions.sequence(Actions.alpha(peakAlpha, 0), Actions.alpha(alpha, 35)));

		if (name != null) {

			if (e instanceof MaInImage) {
				MaInImage in = (MaInImage) e;

				buildStringWithInt(name, in.value - 1);
				if (specialElements.containsKey(sBuilder))
					showWall(peakAlpha * 0.75f, (MaImage) specialElements.get(sBuilder), null);

				buildStringWithInt(name, in.value + 1);
				if (specialElements.containsKey(sBuilder))
					showWall(peakAlpha * 0.75f, (MaImage) specialElements.get(sBuilder), null);

				buildStringWithInt(name, in.value - 2);
				if (specialElements.containsKey(sBuilder))
					showWall(peakAlpha * 0.5f, (MaImage) specialElements.get(sBuilder), null);

				buildStringWithInt(name, in.value + 2);
				if (specialElements.containsKey(sBuilder))
					showWall(peakAlpha * 0.5f, (MaImage) specialElements.get(sBuilder), null);

			}
		}

	}

	/**
	 * Matches the pair in either order.
	 */
	public boolean isCollisionBetween(BBData d1, BBData d2, int type1, int type2) {
		if (d1.type == type1 && d2.type == type2)
			return true;
		if (d1.type == type2 && d2.type == type1)
			return true;
		return false;
	}

	/**
	 * Setting used first stops removeBonus from handling the same bonus twice.
	 */
	public void animateRemovalOfBonus(BBonus bonus) {
		bonus.used = true;
		for (int i = 0; i < 6; i++) {
			if (bonus.trails[i] != null) {
				// Each trail is returned to the shared image pool after 130, then removed.
				bonus.trails[i].addAction(Actions.sequence(Actions.alpha(0, 30), Actions.alpha(0, 100), BActions.returnToPool(bonus.trails[i], pool), Actions.removeActor()));
				bonus.trails[i].addAction(Actions.moveBy(Mel.rand(-30, 30), Mel.rand(-30, 30), 30));
			}
		}

		// Pending actions are cleared so earlier movement cannot fight the removal; the body goes
		// at once and the bonus returns to poolBonus after 120.
		bonus.clearActions();
		bonus.addAction(Actions.sequence(MaActions.removeBody(bonus), Actions.alpha(0, 20), Actions.alpha(0, 100), BActions.returnToPool(bonus, poolBonus), Actions.removeActor()));
		bonus.addAction(Actions.sequence(Actions.scaleTo(0, 0, 30)));
		bonus.addAction(Actions.sequence(Actions.moveBy(0, -20, 20)));
	}

	/**
	 * Any first pickup scores 10, plus the letter's effect below; later calls do nothing.
	 */
	public void removeBonus(BBonus bonus) {
		if (bonus.used == false) {
			bonuses.removeValue(bonus, false);

			animateRemovalOfBonus(bonus);

			updateScore(10, 0, false);

			// Letters '0' to '4' are gems worth getGemValue times 100 points.
			if (bonus.letter >= 48 && bonus.letter <= 52) {
				App.playSound("info3.ogg", 0.4f);
					updateScore(getGemValue(bonus.type) * 100, getGemValue(bonus.type), false);
				} else if (bonus.letter == 'b') {
					// Queues two balls based on the first ball; with no balls, nothing is added.
					if (balls.size > 0) {
						BBall b = balls.get(0);
						if (b != null) {
							addToDo("addBall", b);
							addToDo("addBall", b);
						}
					}
				} else if (bonus.letter == 'a') // ***** ADD A LIFE
				{
					App.playSound("trollhit.ogg", 0.4f);
					state.lives++;
					// Lives are capped at 6.
					if (state.lives > 6)
						state.lives = 6;
					redrawLevelData();
				} else if (bonus.letter == 'd') // ***** REMOVE BALLS
				{
					App.playSound("trollhit.ogg", 0.4f);
					// Removal is only queued, so this loop never modifies balls itself.
					for (BBall ball : balls)
						addToDo("removeBall", ball);
				} else if (bonus.letter == 'r') // ***** ROCKET BALL
				{
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("rocketBalls");
				} else if (bonus.letter == 'i') // ***** STEEL BALL
				{
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("steelBalls");
				} else if (bonus.letter == 'w') // ***** WHITE LINE
				{
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("whiteLine");
				} else if (bonus.letter == 'x') { // BALL EXPLOSION
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("ballExplosion");
				} else if (bonus.letter == 'v') { // BONUS PADDLE LASER
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("bonusPaddleLaser");
				} else if (bonus.letter == 'R') {  // ***** FIRE BALL
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("fireBalls");
				} else if (bonus.letter == 's') {  // ***** SLOW BALL
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("slowBalls");
				} else if (bonus.letter == 'S') { // ***** ACCELERATE BALLS
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("speedBalls");
				} else if (bonus.letter == 'c') { // ***** STICKY BALL
					App.playSound("trollhit.ogg", 0.4f);
					addToDo("sticky");
				} else if (bonus.letter == 'e') {
					App.playSound("drumfan1.ogg");
					state.startedFinishing = 0;
				} else if (bonus.letter == 'f') {
					addToDo("shooter");
				} else if (bonus.letter == 'o') {
					addToDo("field");
				} else if (bonus.letter == 'l') {
					addToDo("enlarge");
				} else if (bonus.letter == 'L') {
					addToDo("lightsoff");
				} else if (bonus.letter == 'A') {
					addToDo("arms");
				} else if (bonus.letter == 't') {
					addToDo("ensmall");
				} else if (bonus.letter == 'm') {
					App.playSound("magnetic.ogg");
					addToDo("magneticBalls");
				}

				embodied.removeValue(bonus, false);
			}


		}

		/**
		 * Queues an action with no target element.
		 */
		public static void addToDo(String name) {
			addToDo(name, null);
		}

		public static void addToDo(String name, MaImage element) {
			todo.add(name, element);
		}

		/**
		 * A brick's preset drop wins unless it is a space; otherwise the bonus is random.
		 */
		public void addBonus(MaImage brick) {
			if (brick instanceof BBrick) {
				BBrick b = (BBrick) brick;
				if (b.drop != ' ') {
					addBonus(brick,b.drop);
					return;
				}
			}
			addBonus(brick, state.getRandomBonus());
		}

	}
