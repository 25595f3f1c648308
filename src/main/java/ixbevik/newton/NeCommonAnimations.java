/*
 * Defines a set of named scene2d animations and applies them to actors by queuing libGDX Actions.
 * play maps an enum value to one static helper and passes speed and delay only to helpers that
 * accept them. Each helper adds one or more separate actions to the actor. Actions added
 * separately run side by side, so alpha, scale, move and rotate tracks advance in parallel, each
 * with its own length. Where a helper uses speed it divides every duration, and where it uses
 * delay it puts Actions.delay at the head of each track. Positions and base alpha are read when
 * the helper is called, not when the action starts.
 */
package ixbevik.newton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import ixbevik.lib.MaImage;

/**
 * Values carry no fields and are used only as keys, and every value except None has its own case
 * in play.
 */
public enum NeCommonAnimations
{
	None,
	
	/**
	 * Each AlphaPulse variant multiplies its alpha targets by a base alpha. Through play, every
	 * variant except AlphaPulse takes that base from the target's current alpha, so the pulse
	 * stays relative to the image's existing transparency.
	 */
	AlphaPulse,
	AlphaPulseLight,
	AlphaPulseSingle,
	AlphaPulseSingleShort,
	AlphaPulseSingleLarge,
	
	// item collected
	Collect,
	// item collected and drops off map
	CollectDrop,
	// item collected and rise off map
	CollectRise,
	
	FastBorn,
	
	// broke up and now is gone
	Breaking,
	
	// squashes and wobbles in a loop
	RotateX,
	
	// endless pulsing loops
	ForeverSimplePulse,
	ForeverRotatePulse,
	
	// endless half-alpha pulse with spin
	HalfPulse,
	
	// scale up/down
	ScalePulse,
	
	// show and hide images and shrink+expand
	ShowUnfold,
	HideCollapse,
	
	// instant hide, or blink large and hide
	FastHide,
	LargeBlinkAndHide,
	
	// explode
	Explode,
	ExplodeLarge,
	
	// drop down and hide
	DropHide,
	
	// shake shortly
	ShortShake,
	
	// rise from below and show
	RiseShow,
	
	// explode without fading out
	HalfExplode,
	
	// disable or enable the nucleus
	DisableNucleus,
	EnableNucleus,
	
	// bounce
	BounceCenter,
	BounceUpDown,
	BounceUpDownForever,
	
	// general appear/disappear
	Appear,
	SimpleAppear,
	Disappear,
	SimpleDisappear
	;
	
	/**
	 * The null test keeps the switch from throwing on a null anim. Because target's static type is
	 * MaImage, the Collect cases resolve to the MaImage overloads of collect. Cases that pass only
	 * the target (HalfPulse, ScalePulse, Explode, RotateX and others) run at speed 1 with no
	 * delay, whatever the caller passes.
	 */
	public static void play(NeCommonAnimations anim, MaImage target, float speed, int delay)
	{
		if(anim == None || anim==null)	return;
		switch(anim)
		{
		case AlphaPulse: alphapulse(target, speed, delay); break;
		case AlphaPulseLight: alphapulse(target, speed, delay, target.getColor().a); break;
		case AlphaPulseSingle: alphapulsesingle(target, speed, delay, target.getColor().a); break;
		case AlphaPulseSingleShort: alphapulsesingleshort(target, speed, delay, target.getColor().a); break;
		case AlphaPulseSingleLarge: alphapulsesinglelarge(target, speed, delay, target.getColor().a); break;
		case Appear: appear(target, speed, delay); break;
		case SimpleAppear: simpleappear(target, speed, delay); break;
		case Disappear: disappear(target, speed, delay); break;
		case SimpleDisappear: simpledisappear(target, speed, delay); break;
		case Collect: collect(target); break;
		case CollectDrop: collectdrop(target); break;
		case CollectRise: collectrise(target); break;
		case ShortShake: shortshake(target, speed, delay); break;
		case FastBorn: fastborn(target); break;
		case Breaking: breaking(target); break;
		case RotateX: rotatex(target); break;
		case HalfPulse: halfpulse(target); break;
		case ScalePulse: scalepulse(target); break;
		case ShowUnfold: showunfold(target); break;
		case HideCollapse: hidecollapse(target); break;
		case Explode: explode(target); break;
		case ExplodeLarge: explodelarge(target); break;
		case HalfExplode: halfexplode(target); break;
		case ForeverRotatePulse: foreverrotatepulse(target,  speed, delay); break;
		case ForeverSimplePulse: foreversimplepulse(target,  speed, delay); break;
		case DropHide: drophide(target,  speed, delay); break;
		case RiseShow: riseshow(target,  speed, delay); break;
		case DisableNucleus: disablenucleus(target,  speed, delay); break;
		case EnableNucleus: enablenucleus(target,  speed, delay); break;
		case FastHide: fasthide(target,  speed, delay); break;
		case LargeBlinkAndHide: largeblinkandhide(target,  speed, delay); break;
		
		case BounceCenter: bouncecenter(target,  speed, delay); break;
		case BounceUpDown: bounceupdown(target,  speed, delay); break;
		case BounceUpDownForever: bounceupdownforever(target,  speed, delay); break;
		
		default: break;
		}
	}
	
	/**
	 * Shorthand for speed 1 and no delay.
	 */
	public static void play(NeCommonAnimations anim, MaImage target)
	{
		play(anim, target, 1, 0);
	}
	
	/**
	 * Squashes to 0.7, bounces out to 1.1 and settles at 1, taking 25/speed in total. It also dips
	 * the actor by 30% of its height and brings it back. The delay argument is not applied.
	 */
	public static void bounceupdown(Actor obj, float speed, int delay)
	{
		obj.addAction(Actions.sequence(
				Actions.scaleTo(.7f, .7f, 5f/speed),
				Actions.scaleTo(1.1f, 1.1f, 15f/speed, Interpolation.bounceOut),
				Actions.scaleTo(1f, 1f, 5f/speed)));
		
		// This steps every action already on the actor by 100 in one call, including the scale
		// sequence just added. It runs before the move track is added, so the move track is not
		// stepped.
		obj.act(100);
		
		// The return target is the position read after the step above, so the dip always comes
		// back to where the actor stood at that point.
		obj.addAction(Actions.sequence(
				Actions.moveTo(obj.getX(), obj.getY()-obj.getHeight()*.3f, 5f/speed),
				Actions.moveTo(obj.getX(), obj.getY(), 15f/speed)));
	}
	/**
	 * Like bounceupdown, but each track repeats forever with a 20 pause. The tracks have different
	 * cycle lengths: the scale cycle is 25/speed+20 and the move cycle is 20/speed+20, so at speed
	 * 1 they take 45 and 40 and slowly drift out of step.
	 */
	public static void bounceupdownforever(Actor obj, float speed, int delay)
	{
		obj.addAction(Actions.forever(
				Actions.sequence(
				Actions.scaleTo(.7f, .7f, 5f/speed),
				Actions.scaleTo(1.1f, 1.1f, 15f/speed, Interpolation.bounceOut),
				Actions.scaleTo(1f, 1f, 5f/speed),
				Actions.delay(20f)
				)));
		
		obj.addAction(Actions.forever(
				Actions.sequence(
				Actions.moveTo(obj.getX(), obj.getY()-obj.getHeight()*.3f, 5f/speed),
				Actions.moveTo(obj.getX(), obj.getY(), 15f/speed),
				Actions.delay(20f)
				)));
		
	}
	/**
	 * Only the scale part of bounceupdown: 0.7, then 1.1 with bounceOut, then 1, over 25/speed in
	 * total. Delay is not applied.
	 */
	public static void bouncecenter(Actor obj, float speed, int delay)
	{
		obj.addAction(
			Actions.sequence(	
				Actions.scaleTo(.7f, .7f, 5f/speed),
				Actions.scaleTo(1.1f, 1.1f, 15f/speed, Interpolation.bounceOut),
				Actions.scaleTo(1f, 1f, 5f/speed)	
				));
		
	}
	
	/**
	 * Two parallel tracks. The actor hops up 5 and back twice over 40, while its scale goes 1.4,
	 * 1, 1.7, 1 over 35. It ends at its starting position and scale 1, and its alpha is left
	 * unchanged.
	 */
	public static void halfexplode(Actor actor)
	{
		actor.addAction(
				Actions.sequence(
				Actions.moveTo(actor.getX(), actor.getY()+5, 10),
				Actions.moveTo(actor.getX(), actor.getY(), 10),
				Actions.moveTo(actor.getX(), actor.getY()+5, 10),
				Actions.moveTo(actor.getX(), actor.getY(), 10)
					));
		
		
		actor.addAction(
				Actions.sequence(
				Actions.scaleTo(1.4f, 1.4f, 10),
				Actions.scaleTo(1.0f, 1.0f, 5),
				Actions.scaleTo(1.7f, 1.7f, 10),
				Actions.scaleTo(1.0f, 1.0f, 10)
					));	
	}
	/**
	 * The same hop and scale as halfexplode, plus a third track that fades the actor out.
	 */
	public static void explode(Actor actor)
	{
		actor.addAction(
				Actions.sequence(
				Actions.moveTo(actor.getX(), actor.getY()+5, 10),
				Actions.moveTo(actor.getX(), actor.getY(), 10),
				Actions.moveTo(actor.getX(), actor.getY()+5, 10),
				Actions.moveTo(actor.getX(), actor.getY(), 10)
					));
		
		
		actor.addAction(
				Actions.sequence(
				Actions.scaleTo(1.4f, 1.4f, 10),
				Actions.scaleTo(1.0f, 1.0f, 5),
				Actions.scaleTo(1.7f, 1.7f, 10),
				Actions.scaleTo(1.0f, 1.0f, 10)
					));
		
		// NeActions.removeBody() runs first. The two alpha(1) steps then hold alpha for 15 before
		// the 20-long fade to 0. This track has no removeActor, so the actor ends transparent but
		// still attached.
		actor.addAction(
				Actions.sequence(				
				NeActions.removeBody(),
				Actions.alpha(1.0f,10),
				Actions.alpha(1.0f, 5),
				Actions.alpha(0.0f, 20)
					));
	}
	/**
	 * Same structure as explode, but the scale swings around 2, between 2.4 and 2.7, and ends at 2
	 * rather than 1.
	 */
	public static void explodelarge(Actor actor)
	{
		
		// Centering the origin makes the scale-up grow from the middle instead of the bottom-left
		// corner.
		actor.setOriginX(actor.getWidth()/2);
		actor.setOriginY(actor.getHeight()/2);
		
		actor.addAction(
				Actions.sequence(
				Actions.moveTo(actor.getX(), actor.getY()+5, 10),
				Actions.moveTo(actor.getX(), actor.getY(), 10),
				Actions.moveTo(actor.getX(), actor.getY()+5, 10),
				Actions.moveTo(actor.getX(), actor.getY(), 10)
					));
		
		
		actor.addAction(
				Actions.sequence(
				Actions.scaleTo(2.4f, 2.4f, 10),
				Actions.scaleTo(2.0f, 2.0f, 5),
				Actions.scaleTo(2.7f, 2.7f, 10),
				Actions.scaleTo(2.0f, 2.0f, 10)
					));
		
		actor.addAction(
				Actions.sequence(				
				NeActions.removeBody(),
				Actions.alpha(1.0f,10),
				Actions.alpha(1.0f, 5),
				Actions.alpha(0.0f, 20)
					));
	}
	
	/**
	 * Shorthand for speed 1 and no delay.
	 */
	public static void appear(Actor actor)
	{
		appear(actor, 1, 0);
	}	
	/**
	 * After the delay, scale goes 1.4, 1, 1.7, 1 over 35, while alpha rises to 1 over 15. The
	 * fade-in finishes well before the scale wobble. Durations here do not use speed.
	 */
	public static void appear(Actor actor, float speed, int delay)
	{
		actor.addAction(
				Actions.sequence(
						Actions.delay(delay),
					Actions.scaleTo(1.4f, 1.4f, 10),
					Actions.scaleTo(1.0f, 1.0f, 5),
					Actions.scaleTo(1.7f, 1.7f, 10),
					Actions.scaleTo(1.0f, 1.0f, 10)
						));
		
		actor.addAction(
				Actions.sequence(
					Actions.delay(delay),
					Actions.alpha(1f, 15)
						));
	}	
	
	/**
	 * Pulses between full alpha and 60% of it.
	 */
	public static void alphapulse(Actor actor, float speed, int delay)
	{
		alphapulse(actor, speed, delay, 1f);
	}
	/**
	 * Loops forever: wait delay, go to alpha, then go to 0.6*alpha, each step taking 32/speed. For
	 * example, with alpha 0.8 and speed 2, each cycle waits delay, rises to 0.8 over 16, then
	 * falls to 0.48 over 16. The outer sequence holds only the endless loop, so the pulse never
	 * ends by itself.
	 */
	public static void alphapulse(Actor actor, float speed, int delay, float alpha)
	{
		actor.addAction(
				Actions.sequence(
						Actions.forever(
						Actions.sequence(
								Actions.delay(delay),
								Actions.alpha(1f*alpha, 32/speed),
								Actions.alpha(.6f*alpha, 32/speed)))						
							));		

	}
	
	/**
	 * Plays once. It dims to 0.2*alpha, waits delay, holds 0.2, then steps 0.6, 0.2, 0.6 and
	 * finally alpha, each step taking 32/speed. It finishes at the alpha it was given, after
	 * 192/speed plus delay in total.
	 */
	public static void alphapulsesingle(Actor actor, float speed, int delay, float alpha)
	{
		actor.addAction(
				Actions.sequence(
							Actions.alpha(.2f*alpha, 32/speed),
							Actions.delay(delay),
							Actions.alpha(.2f*alpha, 32/speed),
							Actions.alpha(.6f*alpha, 32/speed),
							Actions.alpha(.2f*alpha, 32/speed),
							Actions.alpha(.6f*alpha, 32/speed),
							Actions.alpha(1f*alpha, 32/speed)	
								));
	}
	
	/**
	 * Three steps, 0.2, 0.4 and 1 times alpha, each taking 16/speed, for 48/speed in total. Delay
	 * is not applied.
	 */
	public static void alphapulsesingleshort(Actor actor, float speed, int delay, float alpha)
	{
		actor.addAction(
				Actions.sequence(
							Actions.alpha(.2f*alpha, 16/speed),
							Actions.alpha(.4f*alpha, 16/speed),
							Actions.alpha(1f*alpha, 16/speed)	
								));
	}
	
	/**
	 * Actions.color also tweens RGB. The image passes through black at 0.2 and 0.4 times alpha and
	 * ends with a white tint at alpha, which overwrites any tint it had before.
	 */
	public static void alphapulsesinglelarge(Actor actor, float speed, int delay, float alpha)
	{
		actor.addAction(
				Actions.sequence(
							Actions.color(new Color(0,0,0,.2f*alpha), 16/speed),
							Actions.color(new Color(0,0,0,.4f*alpha), 16/speed),
							Actions.color(new Color(1,1,1,1f*alpha), 16/speed)	
								));
	}
	
	
	/**
	 * Shorthand for speed 1 and no delay.
	 */
	public static void disappear(Actor actor)
	{
		disappear(actor, 1, 0);
	}	
	/**
	 * Mirror of appear: the 1.7 swell comes first, then 1.4, while alpha falls to 0 over 20. The
	 * actor stays attached at alpha 0.
	 */
	public static void disappear(Actor actor, float speed, int delay)
	{
		actor.addAction(
				Actions.sequence(
						Actions.delay(delay),
					Actions.scaleTo(1.7f, 1.7f, 10),
					Actions.scaleTo(1.0f, 1.0f, 5),
					Actions.scaleTo(1.4f, 1.4f, 10),
					Actions.scaleTo(1.0f, 1.0f, 10)
						));
		
		actor.addAction(
				Actions.sequence(
					Actions.delay(delay),
					Actions.alpha(0f, 20)
						));
	}	
	
	
	/**
	 * Shorthand for speed 1 and no delay.
	 */
	public static void simpleappear(Actor actor)
	{
		simpleappear(actor, 1, 0);
	}
	/**
	 * Gentler appear: two equal 1.3 swells over 35 while alpha rises to 1 over 15.
	 */
	public static void simpleappear(Actor actor, float speed, int delay)
	{
		actor.addAction(
				Actions.sequence(
						Actions.delay(delay),
					Actions.scaleTo(1.3f, 1.3f, 10),
					Actions.scaleTo(1.0f, 1.0f, 5),
					Actions.scaleTo(1.3f, 1.3f, 10),
					Actions.scaleTo(1.0f, 1.0f, 10)
						));
		
		actor.addAction(
				Actions.sequence(
					Actions.delay(delay),
					Actions.alpha(1f, 15)
						));
	}
	
	/**
	 * Shorthand for speed 1 and no delay.
	 */
	public static void simpledisappear(Actor actor)
	{
		simpledisappear(actor, 1, 0);
	}
	/**
	 * Same two 1.3 swells as simpleappear, but alpha falls to 0 over 20 and the actor stays
	 * attached.
	 */
	public static void simpledisappear(Actor actor, float speed, int delay)
	{
		actor.addAction(
				Actions.sequence(
						Actions.delay(delay),
					Actions.scaleTo(1.3f, 1.3f, 10),
					Actions.scaleTo(1.0f, 1.0f, 5),
					Actions.scaleTo(1.3f, 1.3f, 10),
					Actions.scaleTo(1.0f, 1.0f, 10)
						));
		
		actor.addAction(
				Actions.sequence(
					Actions.delay(delay),
					Actions.alpha(0f, 20)
						));
	}
	
	/**
	 * Grows to 2.5 over 15, then shrinks to 0 over 30. A parallel 45-long track first runs
	 * removeBody on the nucleus, then fades out and removes the actor, so removal lands as the
	 * shrink ends.
	 */
	public static void collect(NeActor object)
	{			
		object.addAction(
				Actions.sequence(	
						Actions.scaleTo(2.5f, 2.5f, 15),
						Actions.scaleTo(0.0f, 0.0f, 30)
					));
		
		object.addAction(
				Actions.sequence(
						NeActions.removeBody(object.nucleus),
						Actions.alpha(0f, 45),
						Actions.removeActor()
						));
		
		// A coin's rotator gets its own matching 45-long scale and fade with removal, so it
		// disappears together with the coin.
		if(object instanceof NeCoin)
		{
			NeCoin c = (NeCoin) object;
			
			c.rotator.addAction(
					Actions.sequence(	
							Actions.scaleTo(2.5f, 2.5f, 15),
							Actions.scaleTo(0.0f, 0.0f, 30)
						));
			
			c.rotator.addAction(		Actions.sequence(				
					Actions.alpha(0f, 45),
					Actions.removeActor()
						));
		}
	}	
	
	/**
	 * Same scale and fade as the NeActor overload. For an NeActor, removeBody is queued as a
	 * separate action, so it runs in parallel from the next step rather than ahead of the fade.
	 */
	public static void collect(MaImage object)
	{			
		object.addAction(
				Actions.sequence(	
						Actions.scaleTo(2.5f, 2.5f, 15),
						Actions.scaleTo(0.0f, 0.0f, 30)
					));
		
		object.addAction(
				Actions.sequence(	
						Actions.alpha(0f, 45),
						Actions.removeActor()
						));
		
		if(object instanceof NeActor)
		{
			object.addAction(
					NeActions.removeBody(((NeActor)object).nucleus));
			
			if(object instanceof NeCoin)
			{
				NeCoin c = (NeCoin) object;
							
				// In this overload the rotator is removed at once instead of being animated.
				c.rotator.remove();
			}
		}
	}	
	
	
	/**
	 * Three parallel tracks. Scale goes to 1.5 and then to 0 over 45. The move rises one height
	 * over 10, then falls ten heights over 100; for a height of 20 that is up 20, then down 200.
	 * Alpha reaches 1 over 15, then 0 over 25.
	 */
	public static void collectdrop(MaImage object)
	{			
		object.addAction(
				Actions.sequence(	
						Actions.scaleTo(1.5f, 1.5f, 15),
						Actions.scaleTo(0.0f, 0.0f, 30)
					));
		
		object.addAction(
				Actions.sequence(	
						Actions.moveBy(0, object.getHeight()*1,10),
						Actions.moveBy(0, -object.getHeight()*10,100)
						));
		
		// removeActor is reached after 40, before the 45-long scale and the 110-long move finish.
		// Once removed from the stage, the actor is no longer stepped, so those tracks stop where
		// they are.
		object.addAction(
				Actions.sequence(	
						Actions.alpha(1f, 15),
						Actions.alpha(0f, 25),
						Actions.removeActor()
						));
		
		
		if(object instanceof NeActor)
		{
			object.addAction(
					NeActions.removeBody(((NeActor)object).nucleus));
			
			if(object instanceof NeCoin)
			{
				NeCoin c = (NeCoin) object;
							
				c.rotator.remove();
			}
		}
	}
	
	/**
	 * Like collectdrop, but the move track only rises one height over 10 and has no fall.
	 */
	public static void collectrise(MaImage object)
	{			
		object.addAction(
				Actions.sequence(	
						Actions.scaleTo(1.5f, 1.5f, 15),
						Actions.scaleTo(0.0f, 0.0f, 30)
					));
		
		object.addAction(
				Actions.sequence(	
						Actions.moveBy(0, object.getHeight()*1,10)
						));
		
		object.addAction(
				Actions.sequence(	
						Actions.alpha(1f, 15),
						Actions.alpha(0f, 25),
						Actions.removeActor()
						));
		
		
		if(object instanceof NeActor)
		{
			object.addAction(
					NeActions.removeBody(((NeActor)object).nucleus));
			
			if(object instanceof NeCoin)
			{
				NeCoin c = (NeCoin) object;
							
				c.rotator.remove();
			}
		}
	}
	
	
	/**
	 * Speed and delay are not applied. The actor dips 10 and returns over 30. In parallel it
	 * rotates +5 over 25, then -10 over 45, so it ends 5 degrees less than its starting rotation.
	 */
	public static void shortshake(MaImage object, float speed, float delay)
	{			
		object.addAction(
				Actions.sequence(	
						Actions.moveTo(object.getX(),object.getY() - 10,15),
						Actions.moveTo(object.getX(),object.getY(),15)			
						)
					);	
		
		object.addAction(
				Actions.sequence(			
						Actions.rotateBy(5,  25),
						Actions.rotateBy(-10,  45)
						)
					);	
		
	}
	
	/**
	 * Shrinks to 0.5, jitters through four moves that sum to zero, then regrows to 1, over 50 in
	 * total. In parallel, alpha drops to 0 over 1 and rises to 1 over 35.
	 */
	public static void fastborn(MaImage object)
	{			
		object.addAction(
				Actions.sequence(	
					Actions.scaleTo(0.5f, 0.5f, 15),
						
					Actions.moveBy(-10, -10,5),
					Actions.moveBy(10, 10,5),
					Actions.moveBy(-10, 10,5),					
					Actions.moveBy(10, -10,5),
					
					Actions.scaleTo(1.0f, 1.0f, 15)	
					));
		
		
		object.addAction(
				Actions.sequence(			
				Actions.alpha(0.0f, 1),
				Actions.alpha(1.0f, 35)				
					));	
		
		// Stepping by 1 completes the 1-long alpha(0) step right away, so the actor is transparent
		// before the next frame draws it; the scale track also advances by 1.
		object.act(1);
		
	}
	
	/**
	 * Jitters in place for 20 (the moves sum to zero), then grows to 4.5 over 25 and shrinks to 0
	 * over 30, about the centered origin.
	 */
	public static void breaking(MaImage object)
	{			
		
		object.setOriginCenter();
		
		object.addAction(
				Actions.sequence(	
						Actions.moveBy(-10, -10,5),
						Actions.moveBy(10, 10,5),
						Actions.moveBy(-10, 10,5),					
						Actions.moveBy(10, -10,5),	
					
						Actions.scaleTo(4.5f, 4.5f, 25),
						Actions.scaleTo(0.0f, 0.0f, 30)				
					));
		
		
		// Alpha reaches 0 and removeActor runs at 65, before the 75-long scale track ends.
		object.addAction(
				Actions.sequence(			
				Actions.alpha(1.0f, 10),
				Actions.alpha(0.0f, 55),
					Actions.removeActor()
					));	
		
	}
	
	/**
	 * Each loop repeats three times: squash 1.1x0.8, stretch 0.8x1.1, settle at 1.1 (30 in total),
	 * then six rotations that sum to zero (+20, -40, +20, +20, -40, +20, over 48). It then
	 * flattens the height to 0 and restores it over 30. One full cycle lasts 3*(30+48)+30 = 264,
	 * and rotation returns to where it started each cycle.
	 */
	public static void rotatex(MaImage main)
	{
		
		main.addAction(	
			Actions.sequence(
				Actions.forever(
				Actions.sequence(
					Actions.scaleTo(1.1f, 0.8f, 10),
					Actions.scaleTo(.8f, 1.1f, 10),
					Actions.scaleTo(1.1f, 1.1f, 10),
					Actions.rotateBy(20f, 8), Actions.rotateBy(-40f, 8),
				Actions.rotateBy(20f, 8), Actions.rotateBy(20f, 8),
				Actions.rotateBy(-40f, 8), Actions.rotateBy(20f, 8),
				
				Actions.scaleTo(1.1f, 0.8f, 10),
				Actions.scaleTo(.8f, 1.1f, 10),
				Actions.scaleTo(1.1f, 1.1f, 10),
				Actions.rotateBy(20f, 8), Actions.rotateBy(-40f, 8),
				Actions.rotateBy(20f, 8), Actions.rotateBy(20f, 8),
				Actions.rotateBy(-40f, 8), Actions.rotateBy(20f, 8),
				
				
				
				Actions.scaleTo(1.1f, 0.8f, 10),
				Actions.scaleTo(.8f, 1.1f, 10),
				Actions.scaleTo(1.1f, 1.1f, 10),
				Actions.rotateBy(20f, 8), Actions.rotateBy(-40f, 8),
				Actions.rotateBy(20f, 8), Actions.rotateBy(20f, 8),
				Actions.rotateBy(-40f, 8), Actions.rotateBy(20f, 8),
				
				Actions.scaleTo(1.0f, 0.0f, 15),
				Actions.scaleTo(1.0f, 1.0f, 15) 
				
	)
	)));
	}
	
	/**
	 * Three endless parallel tracks with fixed durations: alpha between 0.5 and 0.3 (cycle 32),
	 * scale between 1.2 and 1.5 (cycle 32), and a full -360 turn every 60.
	 */
	public static void halfpulse(MaImage im)
	{
		im.addAction(
			Actions.sequence(		
				Actions.forever(		
						Actions.sequence(		
								Actions.alpha(.5f, 16),
								Actions.alpha(.3f, 16)							
									))));	
		
		im.addAction(
				Actions.sequence(		
						Actions.forever(		
						Actions.sequence(		
								Actions.scaleTo(1.2f, 1.2f, 16),
								Actions.scaleTo(1.5f, 1.5f, 16)							
									))));
		
		im.addAction(
				Actions.sequence(		
						Actions.forever(		
						Actions.sequence(		
								Actions.rotateBy(-360f, 60)							
									))));
		
	}
	
	/**
	 * Endless faint alpha between 0.3 and 0.4, cycle 32/speed. The scale track makes two 1.02/0.98
	 * swings per 64/speed cycle. Delay is not applied.
	 */
	public static void foreversimplepulse(MaImage im, float speed, float delay)
	{
		im.addAction(
				Actions.sequence(		
					Actions.forever(		
					Actions.sequence(		
							Actions.alpha(.3f, 16/speed),
							Actions.alpha(.4f, 16/speed)							
								))));			
			
		im.addAction(			
					Actions.sequence(		
					Actions.forever(		
					Actions.sequence(		
							Actions.scaleTo(1.02f, 1.02f, 16/speed),
							Actions.scaleTo(0.98f, 0.98f, 16/speed),								
							Actions.scaleTo(1.02f, 1.02f, 16/speed),
							Actions.scaleTo(0.98f, 0.98f, 16/speed)
								))));		
		
	}
	/**
	 * Three endless tracks with cycles of 32/speed, 64/speed and 32/speed. The scale cycle ends
	 * with a deeper dip to 0.5 after two small swings. rotateTo sets absolute angles of 20 and
	 * -20, so the sway is centered on 0 whatever the starting rotation.
	 */
	public static void foreverrotatepulse(MaImage im, float speed, float delay)
	{
		im.addAction(
				Actions.sequence(		
					Actions.forever(		
					Actions.sequence(		
							Actions.alpha(.5f, 16/speed),
							Actions.alpha(.8f, 16/speed)							
								))));			
			
		im.addAction(			
					Actions.sequence(		
					Actions.forever(		
					Actions.sequence(		
							Actions.scaleTo(1.05f, 1.05f, 16/speed),
							Actions.scaleTo(.95f, .95f, 16/speed),								
							Actions.scaleTo(1.05f, 1.05f, 16/speed),
							Actions.scaleTo(.5f, .5f, 16/speed)
								))));	
		
		im.addAction(			
				Actions.sequence(		
				Actions.forever(		
				Actions.sequence(		
						Actions.rotateTo(20, 16/speed),									
						Actions.rotateTo(-20, 16/speed)						
							))));	
		
	}
	
	/**
	 * Endless alpha between 0.9 and 1 and scale between 1.05 and 0.95, each cycle lasting
	 * 32/speed.
	 */
	public static void scalepulse(MaImage im, float speed)
	{
		
		
		im.addAction(
				Actions.sequence(		
					Actions.forever(		
					Actions.sequence(		
							Actions.alpha(.9f, 16/speed),
							Actions.alpha(1f, 16/speed)							
								))));	
		
		im.addAction(			
					Actions.sequence(		
					Actions.forever(		
					Actions.sequence(		
							Actions.scaleTo(1.05f, 1.05f, 16/speed),
							Actions.scaleTo(.95f, .95f, 16/speed)								
								))));
		
	}
	public static void scalepulse(MaImage im)
	{
		scalepulse(im, 1);
	}
	
	/**
	 * Endless non-uniform scale through four poses: 1.1x1, 1x0.9, 0.9x0.9, then 1x1.1. Each pose
	 * takes 16/speed, for a cycle of 64/speed.
	 */
	public static void simplepulse(MaImage im, float speed)
	{
		
		im.addAction(			
				Actions.sequence(		
					Actions.forever(		
					Actions.sequence(		
						
						Actions.scaleTo(1.1f, 1.0f, 16/speed),
						Actions.scaleTo(1.0f, .9f, 16/speed),	
						Actions.scaleTo(.9f, .9f, 16/speed),
						Actions.scaleTo(1f, 1.1f, 16/speed)
							))));
		
	}
	/**
	 * Shorthand for speed 1.
	 */
	public static void simplepulselr(MaImage im)
	{
		simplepulselr(im, 1);
	}
	
	/**
	 * Widens to 1.1 over 16/speed, returns over 32/speed, narrows to 0.9 over 16/speed, returns
	 * over 32/speed, for a cycle of 96/speed. Height stays at 1. A light alpha pulse runs beside
	 * it.
	 */
	public static void simplepulselr(MaImage im, float speed)
	{
		
			
		im.addAction(			
					Actions.sequence(		
					Actions.forever(		
					Actions.sequence(		
						
							Actions.scaleTo(1.1f, 1.0f, 16/speed),
						Actions.scaleTo(1.0f, 1.0f, 32/speed),
						Actions.scaleTo(.9f, 1.0f, 16/speed),						
						Actions.scaleTo(1f, 1f, 32/speed)
							))));
		
		im.addAction(
				Actions.sequence(		
						Actions.forever(		
						Actions.sequence(		
								Actions.alpha(.9f, 16/speed),
								Actions.alpha(1f, 16/speed)							
									))));	
		
	}
	
	
	/**
	 * Endless uniform scale between 1.1 and 0.9, each step taking 32/speed.
	 */
	public static void aspectpulse(MaImage im, float speed)
	{
			
		im.addAction(			
					Actions.sequence(		
					Actions.forever(		
					Actions.sequence(		
						
						Actions.scaleTo(1.1f, 1.1f, 32/speed),
						Actions.scaleTo(.9f, .9f, 32/speed)		
							))));
		
	}
	
	public static void simplepulse(MaImage im)
	{
		simplepulse(im,1);
	}
	public static void aspectpulse(MaImage im)
	{
		aspectpulse(im,1);
	}
	
	
	/**
	 * The nested single-item sequences add no steps. Alpha and scale fall to 0 together over 16,
	 * and the actor stays attached.
	 */
	public static void hidecollapse(MaImage im)
	{
		im.addAction(
				Actions.sequence(
						Actions.sequence(
								Actions.sequence(
						
						Actions.alpha(.0f, 16)
						))));
		
		im.addAction( Actions.sequence(
				Actions.sequence(
						Actions.sequence(
						
						Actions.scaleTo(0f, 0f, 16)
						))));
		
	}
	
	/**
	 * Reverse of hidecollapse: alpha and scale return to 1 together over 16.
	 */
	public static void showunfold(MaImage im)
	{
		im.addAction(
				Actions.sequence(
					Actions.sequence(
						Actions.sequence(
								
								Actions.alpha(1.f, 16)
						))));
				
		im.addAction( Actions.sequence(
					Actions.sequence(
							Actions.sequence(
							
							Actions.scaleTo(1f, 1f, 16)
								))));
				
	}
	
	/**
	 * After the delay, alpha falls to 0 while the actor drops half its height, both over 16/speed.
	 * It then snaps back to the spot read at call time, so it ends invisible at its old position.
	 * For example, height 40 at speed 2 drops 20 over 8.
	 */
	public static void drophide(MaImage im, float speed, int delay)
	{
		
		im.addAction(
				Actions.sequence(
						Actions.delay(delay), 
						Actions.sequence(
								Actions.sequence(
								
								Actions.alpha(0.f, 16/speed)
						
						))));
				
				im.addAction(Actions.sequence(
						Actions.delay(delay),
						 Actions.sequence(
						Actions.sequence(
								
								Actions.moveTo(im.getX(), im.getY()-im.getHeight()/2, 16/speed),
								Actions.moveTo(im.getX(), im.getY(), 0)
								
								))));
		
	}
	
	/**
	 * After the delay, the actor jumps half its height below the spot read at call time and rises
	 * back over 16/speed while fading to alpha 1. If it moves during the delay, it still returns
	 * to the old spot.
	 */
	public static void riseshow(MaImage im, float speed, int delay)
	{
		
		im.addAction(Actions.sequence(
				Actions.delay(delay), 
				Actions.alpha(1.f, 16/speed))
				);
		
		im.addAction(
				Actions.sequence(
						Actions.delay(delay), 
						Actions.sequence(
								Actions.sequence(
								
								Actions.moveTo(im.getX(), im.getY()-im.getHeight()/2, 0),
								Actions.moveTo(im.getX(), im.getY(), 16/speed)
						
						))));
				
		
		
	}
	
	/**
	 * The cast happens when this is called, so a target that is not an NeActor throws a
	 * ClassCastException before any action is queued. Speed is not applied.
	 */
	public static void enablenucleus(MaImage im, float speed, int delay)
	{
		im.addAction(Actions.sequence(
				Actions.delay(delay), 
				NeActions.enableNucleus((((NeActor)im).nucleus)))
				);
	}
	/**
	 * Same cast rule as enablenucleus. The nucleus change runs once, after the delay.
	 */
	public static void disablenucleus(MaImage im, float speed, int delay)
	{
		im.addAction(Actions.sequence(
				Actions.delay(delay), 
				NeActions.disableNucleus((((NeActor)im).nucleus)))
				);
	}
	
	/**
	 * Only visibility changes, after the delay; alpha and scale are left as they are.
	 */
	public static void fasthide(MaImage im, float speed, int delay)
	{
		im.addAction(Actions.sequence(
				
				Actions.delay(delay), 
				Actions.visible(false)			
				
				))
				;
	}
	
	/**
	 * Three tracks, each starting after the same delay. The first makes the actor visible with
	 * alpha 0 and scale 1. The second flashes alpha to 1 over 16/speed, fades it over 8/speed,
	 * then hides the actor. The third swells the scale to 3 and drops it to 0.5 over the same
	 * times. At speed 2 the blink lasts 8+4 = 12.
	 */
	public static void largeblinkandhide(MaImage im, float speed, int delay)
	{
		
		im.addAction(Actions.sequence(
				
				Actions.delay(delay), 
				Actions.visible(true),
				Actions.alpha(0.0f),
				Actions.scaleTo(1.0f, 1.0f, 0f)		
				
				))
				;
		
		im.addAction(
						Actions.sequence(
						Actions.delay(delay),
							Actions.sequence(
									Actions.sequence(
									
									Actions.alpha(1.f, 16/speed),
									Actions.alpha(0.f, 8/speed),
									Actions.visible(false)	
								))));
		
		im.addAction( 
				Actions.sequence(
					Actions.delay(delay),
					Actions.sequence(
							Actions.sequence(
							
							Actions.scaleTo(3.f, 3.f, 16/speed),
							Actions.scaleTo(.5f, .5f, 8/speed)	
								))));
						
				
	}
	
}
