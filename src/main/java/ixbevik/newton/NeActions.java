package ixbevik.newton;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Pool;

import ixbevik.lib.ActionMoveFromTo;
import ixbevik.lib.ActionReturnToPool;
import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.Msi;

/**
 * Factories for the engine's actions, pooled like those of MaActions. They work on the nucleus
 * (the Box2D bodies) of an NeActor rather than on a MaPhysImage.
 */
public class NeActions {

	/**
	 * Moves the actor to x,y; the body of an NeActor follows it on every step.
	 */
	public static Action moveWithNucleus( float x, float y, float duration ){
		MoveWithNucleus a = MaActions.action(MoveWithNucleus.class);
		a.setPosition(x, y);
		a.setDuration(duration);
		return a;
	}

	public static Action moveWithNucleus( float x, float y, float duration, Interpolation interpolation ){
		MoveWithNucleus a = (MoveWithNucleus) moveWithNucleus(x, y, duration);
		a.setInterpolation(interpolation);
		return a;
	}

	public static Action enableNucleus( NeNucleus nucleus ){
		NucleusActive a = MaActions.action(NucleusActive.class);
		a.nucleus = nucleus;
		a.active = true;
		return a;
	}

	public static Action disableNucleus( NeNucleus nucleus ){
		NucleusActive a = MaActions.action(NucleusActive.class);
		a.nucleus = nucleus;
		a.active = false;
		return a;
	}

	/**
	 * Destroys the bodies of the actor the action runs on.
	 */
	public static Action removeBody(){
		return MaActions.action(RemoveBody.class);
	}

	public static Action removeBody( NeNucleus nucleus ){
		RemoveBody a = MaActions.action(RemoveBody.class);
		a.nucleus = nucleus;
		return a;
	}

	/**
	 * Keeps the body's velocity at vx,vy for the duration.
	 */
	public static Action kinematicMove( float vx, float vy, float duration ){
		KinematicMove a = MaActions.action(KinematicMove.class);
		a.vx = vx;
		a.vy = vy;
		a.setDuration(duration);
		return a;
	}

	/**
	 * Detaches the actor the action runs on and frees it to the pool.
	 */
	public static Action returnToPool( Pool<MaImage> pool ){
		ReturnToPool a = MaActions.action(ReturnToPool.class);
		a.setPoolPool(pool);
		return a;
	}

	/**
	 * Runs the command on the element when reached, as the game's action(e, cmd, 0).
	 */
	public static Action action( String command, Object element, NePlatformerGame game ){
		return msiAction(game, command, element);
	}

	public static Action msiAction( Msi game, String name, Object sender ){
		MsiAction a = MaActions.action(MsiAction.class);
		a.game = game;
		a.name = name;
		a.sender = sender;
		return a;
	}

	public static class MoveWithNucleus extends ActionMoveFromTo {
		@Override
		protected void update( float percent ){
			super.update(percent);
			if (actor instanceof NeActor && ((NeActor)actor).nucleus!=null) ((NeActor)actor).updateNucleus();
		}
	}

	public static class NucleusActive extends Action {
		NeNucleus nucleus;
		boolean active;

		@Override
		public boolean act( float delta ){
			if (active) nucleus.setEnabled(); else nucleus.setDisabled();
			return true;
		}

		@Override
		public void reset(){
			super.reset();
			nucleus = null;
		}
	}

	public static class RemoveBody extends Action {
		NeNucleus nucleus;

		@Override
		public boolean act( float delta ){
			NeNucleus n = nucleus;
			if (n==null && actor instanceof NeActor) n = ((NeActor)actor).nucleus;
			if (n!=null){
				if (n.body!=null) MaPhys.destroyBody(n.body);
				n.body = null;
				if (n instanceof NeNucleusWheeled){
					if (((NeNucleusWheeled)n).wheel!=null) MaPhys.destroyBody(((NeNucleusWheeled)n).wheel);
					((NeNucleusWheeled)n).wheel = null;
				}
			}
			// a shot without its body is done with: "removeProjectile" and update pass it by
			if (actor instanceof NeProjectile) ((NeProjectile)actor).removed = true;
			return true;
		}

		@Override
		public void reset(){
			super.reset();
			nucleus = null;
		}
	}

	public static class KinematicMove extends TemporalAction {
		float vx, vy;

		@Override
		protected void update( float percent ){
			if (actor instanceof NeActor && ((NeActor)actor).nucleus!=null && ((NeActor)actor).nucleus.body!=null)
				((NeActor)actor).nucleus.body.setLinearVelocity(vx, vy);
		}
	}

	public static class ReturnToPool extends ActionReturnToPool {
		@Override
		public boolean act( float delta ){
			setImage((MaImage)actor);
			return super.act(delta);
		}
	}

	public static class MsiAction extends Action {
		Msi game;
		String name;
		Object sender;

		@Override
		public boolean act( float delta ){
			game.action(sender, name, 0);
			return true;
		}

		@Override
		public void reset(){
			super.reset();
			game = null;
			sender = null;
		}
	}
}
