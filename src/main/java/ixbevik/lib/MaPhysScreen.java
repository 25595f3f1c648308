/*
 * Runs one Box2D world for a screen. initPhys disposes any earlier world, makes a new one, routes
 * its contacts to this screen and sets the frame for physics to start. Each update calls actPhys,
 * which on that frame calls actionStartPhys once. While a world exists, each frame runs
 * actionPredatePhys, one world step, actionUpdatePhys and then clears forces. dispose frees the
 * lights before the world.
 */
package ixbevik.lib;

import box2dLight.RayHandler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.utils.Array;

import ixbevik.libese.App;

public abstract class MaPhysScreen extends MaScreen 
implements ContactListener {
	
	/**
	 * Static, so all screens share one world; initPhys and destroyPhys replace or drop it for
	 * every screen.
	 */
	public static MaPhys phys;
	protected Box2DDebugRenderer debugRenderer;
	public RayHandler rayHandler = null;

	public long frameToActivatePhysics = -1;
	
	

	public MaPhysScreen(App a) {
		super(a);
	}
	
	
	
	public void initPhys(float x, float y, boolean b, int activateInframes) {
		destroyPhys();
		phys = new MaPhys(x, y, b);
		// For example, frame 100 with activateInframes 5 gives 105. actPhys tests for equality, so
		// actionStartPhys fires only on a frame that equals this number.
		frameToActivatePhysics = frame+activateInframes;
		MaPhys.world.setContactListener(this);
	}
	
	
	public void clearLights() {
		if (rayHandler!=null) rayHandler.removeAll();
	}
	
	

	
	public void dispose() {
		Gdx.app.log("test", "disposing");
		
		if (rayHandler!=null) {
			rayHandler.dispose();
			rayHandler = null;
		}
		
		destroyPhys();
		
		
		super.dispose();
	}
	
	public void destroyPhys() {
		if (phys!=null) {
			phys.dispose();
			phys = null;
		}
	}
	
	public void update(long frame, int deltaTimeMS) {
		super.update(frame, deltaTimeMS);
		actPhys(deltaTimeMS);
	}

	public abstract void actionPredatePhys(); // called before each physics step

	public abstract void actionStartPhys(); // called once, when physics is activated

	public void actionUpdatePhys() {}; // called after each physics step

	public void actPhys(int deltaTimeMS) {
		if (frame==frameToActivatePhysics) actionStartPhys();
		
		if (phys!=null) {
			actionPredatePhys();
			phys.tick(phTime, phVelocity, phPosition);
			actionUpdatePhys();
			phys.clearForces();
		}
	}

	
	
	/**
	 * The world always steps by this fixed time, whatever deltaTimeMS is.
	 */
	protected float phTime = 1/60f;
	
	protected int phFrame = 1;
	protected int phVelocity = 6;
	protected int phPosition = 2;


	public Array<MaPhysImage> embodied = new Array<MaPhysImage>();
	public Array<Vector2> embodiedOldPos = new Array<Vector2>();
	public Array<Vector2> embodiedOldBodyPos = new Array<Vector2>();
}
