package ixbevik.newton;

import ixbevik.lib.simple.Msi;

public class NeProjectile extends NeActor {
	
	public NeProjectileType projectiletype;
	public int ignoreCollisions;
	public float force; // force used to shoot
	public boolean constantAngle = false;
	public boolean keepOutsideScreen = false; // when true, the projectile is not removed after leaving the camera area
	public boolean removed;

	/**
	 * Runs once per frame for a live projectile. Once removed is set, nothing here runs, including
	 * the countdown and the camera check.
	 */
	public void update(NePlatformerGame game) {
		if (!removed) {
			// Counts down by one per update. init starts it at 15, so it reaches 0 after 15
			// updates.
			if (ignoreCollisions>0) ignoreCollisions--;
			// Removal is only queued through Msi, not done here.
			if (!keepOutsideScreen)
				if (!game.elements.smartcamera.area.contains(getX(), getY())) Msi.addToDo("removeProjectile", this);
		}
	}

	public void init() {
		this.removed=false;
		this.ignoreCollisions=15;
		// Only Rotating projectiles are forced to a non-constant angle. Other types keep whatever
		// constantAngle was set to.
		if (this.projectiletype==NeProjectileType.Rotating) {
			this.constantAngle = false;
		}
	}

}
