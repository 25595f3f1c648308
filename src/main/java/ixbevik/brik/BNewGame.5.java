package ixbevik.brik;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaController;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.libese.App;
import ixbevik.libese.Mel;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface {


	///////////////////////////////////////////////////////////////////////////////////////////////////
	// GROUPS /////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////////

	Group grFirst = new Group();
	Group grSecond = new Group();
	// Actual game group
	Group grGame = new Group();
	Group grShadow = new Group();

	Array<BBrick> bricks = new Array<BBrick>();

	String paddleLaser;

	// Showing many particles may slow down some devices, so particle effects are skipped then
	boolean slowdevice;

	MaController controller;

////////////////// POOL ///////////////////////////////////////////////////////////////////////////////////
//////////////// IMAGE POOL STUFF /////////////////////////////////////////////////////////////////////
static Pool<MaImage> pool = new Pool<MaImage>(16, 300) {
	@Override
	protected MaImage newObject() {
		return new MaImage();
	}
};

	// Damages the bricks crossed by the laser and nudges the ones close to it
	public void paddleLaser(float wi, float x, float y, boolean vertical){
		MaImage laser = addElement(grGame, getPoolImage(), "laser", x, y, false);
		// Height 1480 for a horizontal laser; the vertical case is 900 wide and wi tall.
		laser.setWidth(wi); laser.setHeight(1480);
		if (vertical){ laser.setWidth(900); laser.setHeight(wi); }
		laser.getColor().a = 0;
		laser.addAction(
				Actions.sequence(
						Actions.scaleTo(1.2f,1, 5),
						Actions.scaleTo(1,1, 5),
						Actions.scaleTo(1.2f,1, 5),
						Actions.scaleTo(1,1, 5),
						Actions.scaleTo(1.2f,1, 5)
				)
		);
		laser.addAction(
				Actions.sequence(
						Actions.alpha(1,5),
						Actions.alpha(0.9f,5),
						Actions.alpha(1,5),
						Actions.alpha(0.9f,5),
						Actions.alpha(1,5),
						Actions.alpha(0,10),
						Actions.removeActor()
				)
		);

		if (vertical){
			for (BBrick b : bricks){
				if (b.body != null) {
					// A hit needs one laser edge strictly inside the brick's vertical span. Gold
					// and unbreakable bricks are skipped; type -16 counts even when not breakable.
					if (((laser.getY() > b.getY() && laser.getY() < b.getY() + b.getHeight()) ||
							(laser.getY() + laser.getHeight() < b.getY() + b.getHeight() && laser.getY() + laser.getHeight() > b.getY()))
							&& !b.isGold() && !b.isUnbreakable() && (b.isBreakable() || b.type == -16)
					) {
						b.life -= 2;
						// A brick is removed only once its life drops below zero, and type -200
						// never is: life 1 goes to -1 and is removed, while life 2 goes to 0 and
						// only shows cracks.
						if (b.life < 0 && b.type != -200) {
							removeBrick(b, true);
						} else {
							updateCracks(b);
							animateShine(b, 30, 0);
						}
					} else {
						// Nudges bricks within two brick heights of the band. Only idle bricks
						// qualify, because moveTo captures the current position as the return
						// point, so a brick still moving would settle off its place.
						if (b.getY() + b.getHeight()*2 > laser.getY() && b.getY() - b.getHeight()*2 < laser.getY() + wi && b.getActions().size == 0) {
							// The brick moves half the laser width toward the side given by
							// comparing centers, then bounces back. For example, wi 40 gives a 20
							// unit shift.
							if (b.getY() + b.getHeight()/2 < laser.getY() + wi /2) {
								b.addAction(Actions.sequence(
												Actions.moveTo(b.getX(), b.getY() + 0.5f * wi, 15, Interpolation.bounceOut),
												Actions.moveTo(b.getX(), b.getY(), 15, Interpolation.bounceOut)
										)
								);
							} else {
								b.addAction(Actions.sequence(
												Actions.moveTo(b.getX(), b.getY() - 0.5f * wi, 15, Interpolation.bounceOut),
												Actions.moveTo(b.getX(), b.getY(), 15, Interpolation.bounceOut)
										)
								);
							}
						}
					}
				}
			}
		} else {
			for (BBrick b : bricks) {
				if (b.body != null) {
					if (((laser.getX() > b.getX() && laser.getX() < b.getX() + b.getWidth()) ||
							(laser.getX() + laser.getWidth() < b.getX() + b.getWidth() && laser.getX() + laser.getWidth() > b.getX()))
							&& !b.isGold() && b.getY() < 1280 && b.isBreakable()
					) {
						b.life -= 2;
						// Same rule as the vertical laser: it takes life below zero to remove a
						// brick, and type -200 stays.
						if (b.life < 0 && b.type != -200) {
							removeBrick(b, true);
						} else {
							updateCracks(b);
							animateShine(b, 30, 0);
						}
					} else if (b.getY() < 1280){
						// Proximity animation
						if (b.getX() + b.getWidth() * 2 > laser.getX() && b.getX() - b.getWidth() * 2 < laser.getX() + wi && b.getActions().size == 0) {
							if (b.getX() + b.getWidth() / 2 < laser.getX() + wi / 2) {
								b.addAction(Actions.sequence(
												Actions.moveTo(b.getX() + 0.5f * wi, b.getY(), 15, Interpolation.bounceOut),
												Actions.moveTo(b.getX(), b.getY(), 15, Interpolation.bounceOut)
										)
								);
							} else {
								b.addAction(Actions.sequence(
												Actions.moveTo(b.getX() - 0.5f * wi, b.getY(), 15, Interpolation.bounceOut),
												Actions.moveTo(b.getX(), b.getY(), 15, Interpolation.bounceOut)
										)
								);
							}
						}

					}
				}
			}
		}

	}

	public void explodeGhost(BGhost ghost){
		float wi = 120;
		// Centers the image on the ghost: the ghost's center minus half of wi.
		MaImage laser = addElement(grShadow, getSafePoolImage(), "explosion", (int)(ghost.getX() + ghost.getWidth()/2 - wi/2), (int)(ghost.getY() + ghost.getHeight()/2 - wi/2), false);
		laser.setWidth(wi); laser.setHeight(wi);
		laser.setOriginCenter();
		laser.getColor().a = 0;
		laser.addAction(
				Actions.sequence(
						Actions.scaleTo(1.2f,1, 5),
						Actions.scaleTo(1,1, 5),
						Actions.scaleTo(1.2f,1, 5),
						Actions.scaleTo(1,1, 5),
						Actions.scaleTo(1.2f,1, 5)
				)
		);
		// The final alpha(0,100) holds the invisible image before it goes back to the pool and
		// leaves the stage.
		laser.addAction(
				Actions.sequence(
						Actions.alpha(1,5),
						Actions.alpha(0.9f,5),
						Actions.alpha(1,5),
						Actions.alpha(0.9f,5),
						Actions.alpha(1,5),
						Actions.alpha(0,10),
						Actions.alpha(0,100),
						BActions.returnToPool(laser, pool),
						Actions.removeActor()
				)
		);
		// The smoke starts 10 wide and scales 24 times, to 240.
		wi = 10;
		MaImage smoke = addElement(grShadow, getSafePoolImage(), "poofblack", (int)(ghost.getX() + ghost.getWidth()/2 - wi/2), (int)(ghost.getY() + ghost.getHeight()/2 - wi/2), false);
		smoke.setWidth(wi); smoke.setHeight(wi); smoke.setOriginCenter();
		smoke.getColor().a = 0;
		smoke.addAction(
				Actions.scaleTo(24,24,35)
		);
		smoke.addAction(Actions.sequence(
				Actions.alpha(1,5),
				Actions.alpha(0,30),
				Actions.alpha(0,100),
				BActions.returnToPool(smoke, pool),
				Actions.removeActor()
				)
		);

		wi = 60;
		MaImage laser2 = addElement(grGame, getSafePoolImage(), "explosion", (int)(ghost.getX() + ghost.getWidth()/2 - wi/2), (int)(ghost.getY() + ghost.getHeight()/2 - wi/2), false);
		laser2.setWidth(wi); laser2.setHeight(wi); laser2.getColor().a = 0; laser2.setOriginCenter();
		laser2.addAction(
				Actions.sequence(
						Actions.scaleTo(1.2f,1, 5),
						Actions.scaleTo(1,1, 5),
						Actions.scaleTo(1.2f,1, 5),
						Actions.scaleTo(1,1, 5),
						Actions.scaleTo(1.2f,1, 5)
				)
		);
		laser2.addAction(
				Actions.sequence(
						Actions.alpha(1,5),
						Actions.alpha(0.9f,5),
						Actions.alpha(1,5),
						Actions.alpha(0.9f,5),
						Actions.alpha(1,5),
						Actions.alpha(0,10),
						Actions.alpha(0,100),
						BActions.returnToPool(laser2, pool),
						Actions.removeActor()
				)
		);
		
		for (BBrick b : bricks){
			// Only bricks with counter above -1000 react to the blast.
			if (b!=null && b.body != null && b.counter > -1000){
				// Distances are taken from the 120 wide explosion. Bricks within 100 horizontally
				// and 350 vertically are removed outright, gold included.
				if (b.dstcx(laser) < 100 && b.dstcy(laser) < 350 && b.type != -200 && !b.isUnbreakable()){
					removeBrick(b, true);
				} else {
					// Idle bricks within 300 shake by up to 12 units each way, then bounce back to
					// where they were.
					if (b.dstc(laser) < 300 && b.getActions().size==0){
						b.addAction(Actions.sequence(
										Actions.moveTo(b.getX() + Mel.rand(-12,12), b.getY() + Mel.rand(-12,12), 15),
										Actions.moveTo(b.getX(), b.getY(), 15, Interpolation.bounceOut)
								)
						);
					}
				}
			}
		}


	}



	///////////////////////////////////////////////////////////////////////////////////////////////
	// LOADING SCREENS /////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////


	public void screen(String name) {

		if (App.premium) loadBack("back-8.jpg"); else loadBack("back-7.jpg");
		unDrawLevel();
		round = name;
		playMusic();

		clearToFront(grFirst);
		clearGroup(grGame);
		clearGroup(grSecond);
		// Set before loading so the SVG elements and the controller's selection use the new group.
		curIntGroup = grFirst;
		if (controller != null) controller.selectingGroup = curIntGroup;
		loadSVGScreen("interface/"+name+".svg", grFirst);

		if (!slowdevice) {
			// Draw star particle effect
			drawStarParticles(grFirst, 100);
		}

		stage.act(1);
	}

}
