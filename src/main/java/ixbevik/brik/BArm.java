/*
 * A weapon pickup image that follows the paddle horizontally and, when discharged, fires one of
 * four attacks chosen by its actor name. randomize must run first: it binds game, which act and
 * discharge dereference, and it sets the name that discharge switches on. discharge starts the
 * shrink-and-remove animation and then spawns shots or lasers through game, reading the paddle's
 * current position.
 */
package ixbevik.brik;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.MaImage;
import ixbevik.libese.App;
import ixbevik.libese.Mel;

public class BArm extends MaImage {

	/**
	 * Assigned only in randomize; act checks game.paddle for null but not game itself.
	 */
	BNewGame game;

	public BArm() {

	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (game.paddle != null) {
			// Keeps the arm centred over the paddle each frame, e.g. paddle x 100, real width 200,
			// arm width 75 gives 100 + 100 - 37.5 = 162.5.
			this.setX(game.paddle.getX() + game.paddle.getRealWidth() / 2 - this.getWidth() / 2);
		}
	}

	public void animateRemoval() {
		// sequence runs its children in order, so the actor is removed only after the scale
		// reaches zero.
		this.addAction(Actions.sequence(Actions.scaleTo(0, 0, 20), Actions.removeActor()));
	}

	public void discharge() {
		this.animateRemoval();

		// The name set in randomize selects the attack; a name matching no branch plays only the
		// removal animation.
		if (this.getName().equals("arms-uzi")) {
			App.playSound("uzi.ogg", 0.5f);

			// Six bullets alternate between 65% and 25% of the paddle width, with y offsets from
			// -50 to +200 in steps of 50, forming a staggered column. They travel straight at
			// twice the paddle shot speed, and ignorePaddle 300 is decremented once per
			// BBall.update call.
			game.addShot("bullet", game.paddle.getX() + game.paddle.getWidth() * 0.65f, game.paddle.getY() + game.paddle.getHeight() * 0.85f - 50, 0, game.paddle.shotSpeedY * 2,
					1.0f, 7f, 40f).ignorePaddle = 300;
			game.addShot("bullet", game.paddle.getX() + game.paddle.getWidth() * 0.25f, game.paddle.getY() + game.paddle.getHeight() * 0.85f, 0, game.paddle.shotSpeedY * 2, 1.0f,
					7f, 40f).ignorePaddle = 300;
			game.addShot("bullet", game.paddle.getX() + game.paddle.getWidth() * 0.65f, game.paddle.getY() + game.paddle.getHeight() * 0.85f + 50, 0, game.paddle.shotSpeedY * 2,
					1.0f, 7f, 40f).ignorePaddle = 300;
			game.addShot("bullet", game.paddle.getX() + game.paddle.getWidth() * 0.25f, game.paddle.getY() + game.paddle.getHeight() * 0.85f + 100, 0, game.paddle.shotSpeedY * 2,
					1.0f, 7f, 40f).ignorePaddle = 300;
			game.addShot("bullet", game.paddle.getX() + game.paddle.getWidth() * 0.65f, game.paddle.getY() + game.paddle.getHeight() * 0.85f + 150, 0, game.paddle.shotSpeedY * 2,
					1.0f, 7f, 40f).ignorePaddle = 300;
			game.addShot("bullet", game.paddle.getX() + game.paddle.getWidth() * 0.25f, game.paddle.getY() + game.paddle.getHeight() * 0.85f + 200, 0, game.paddle.shotSpeedY * 2,
					1.0f, 7f, 40f).ignorePaddle = 300;

		} else if (this.getName().equals("arms-rocket")) {
			App.playSound("rocket.ogg", 0.5f);

			BBall rocket = game.addShot("rocket2", game.paddle.getX() + game.paddle.getWidth() * 0.65f, game.paddle.getY() + game.paddle.getHeight() * 0.85f - 50, 0,
					game.paddle.shotSpeedY * 2, 1.0f, 28.2f, 49.2f);
			// BBall.update skips the speed clamp only for subtype 2, so this rocket's speed is
			// still clamped.
			rocket.subtype = 5;
			rocket.ignorePaddle = 300;

		} else if (this.getName().equals("arms-hlaser")) {
			App.playSound("laser2.ogg", 0.5f);

			BPaddle paddle = game.paddle;
			// Lasers go at the highest ball height, but never below barriery + 20, and 40 above
			// and below it, e.g. barriery 300 with balls at 250 and 420 gives lasers at 420, 460
			// and 380.
			float maxball = game.state.barriery + 20;
			for (BBall b : game.balls) {
				if (b.getY() > maxball) {
					maxball = b.getY();
				}
			}
			game.paddleLaser(20, 0, maxball, true);
			game.paddleLaser(20, 0, maxball + 40, true);
			game.paddleLaser(20, 0, maxball - 40, true);
		} else if (this.getName().equals("arms-vlasers")) {
			App.playSound("laser3.ogg", 0.5f);

			BPaddle paddle = game.paddle;

			// Two lasers sit 80 left and right of the paddle centre and start at 60% of its
			// height; the -5 centres a 10-wide beam, and the int casts truncate.
			game.paddleLaser(10, (int) (paddle.getX() + paddle.getRealWidth() / 2 - 5) - 80, (int) (paddle.getY() + paddle.getRealHeight() * 0.6f),
					false);
			game.paddleLaser(10, (int) (paddle.getX() + paddle.getRealWidth() / 2 - 5) + 80, (int) (paddle.getY() + paddle.getRealHeight() * 0.6f),
					false);

		}
	}

	/**
	 * Picks a random weapon, loads its region by name, joins grGame at 75x75 over the paddle at
	 * ballbarriery, and fades in from alpha 0. Any rand result outside 0..3 falls back to the
	 * horizontal laser.
	 */
	public void randomize(BNewGame game) {
		this.game = game;

		int rand = Mel.rand(0, 4);
		switch (rand) {
			case 0:
				this.setName("arms-hlaser");
				break;
			case 1:
				this.setName("arms-vlasers");
				break;
			case 2:
				this.setName("arms-uzi");
				break;
			case 3:
				this.setName("arms-rocket");
				break;
			default:
				this.setName("arms-hlaser");
				break;
		}

		// The region is keyed by the name, so the switch must come first.
		this.region = game.getRegion(this.getName());
		game.grGame.addActor(this);
		this.setWidth(75);
		this.setHeight(75);
		// Set after the size so later scaling shrinks toward the middle.
		this.setOriginCenter();
		this.setX(game.paddle.getX() + game.paddle.getRealWidth() / 2 - this.getWidth() / 2);
		this.setY(game.state.ballbarriery);

		this.getColor().a = 0;
		this.addAction(Actions.alpha(1, 10));
	}

}
