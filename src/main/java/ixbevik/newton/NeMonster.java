/*
 * Monster actor that takes hits, flashes a tint while it blinks, dies in two stages and keeps its
 * physics body and an attached image in line each frame. attacked() passes the hit to motion when
 * one is set. Otherwise attackedDefault() subtracts the damage, starts the blink countdown that
 * blocks further hits, and calls die() once health drops below 0. die() sets health to -1000 on
 * the first death and to -Integer.MAX_VALUE on a later hit, and queues handler events through Msi.
 * act() counts blinking and blinkred down and uses the colour saved in variables to undo the tint.
 */
package ixbevik.newton;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.Msi;

public class NeMonster extends NeActorPlus{	
	
	public NeMotion motion;
	public NeParticle particle;
	public float health,attack,attackTop,attackLegs;
	public int blinkred = -1;
	public boolean canBeKilledByJumpingOn;
	public boolean canBeKilledByAutomaticAttacking = false;
	public NeActorState state = NeActorState.Normal;
	public int blinking;
	public MaImage additional;
	public String defaultAnimation;
	
	
	public boolean lightBubble = true;
	public boolean attackedOnHead = false;
	
	
	public int blinkingTime = 300-1;

	/**
	 * When a motion is set, its result is returned as is, so motion alone decides whether the hit
	 * counts and the default path is skipped.
	 */
	public boolean attacked(float amount,int type)			//returns true when hit
	{
		if(motion != null) return motion.attacked(amount,type);
		return attackedDefault(amount,type);
	}
	
	
	public boolean attackedDefault(float amount,int type)			//returns true when hit
	{
		boolean hit = false;
		typeAttacked = type;
		// -Integer.MAX_VALUE marks an attack on the head, dealing a damage of 1
		if(amount==-Integer.MAX_VALUE) {amount = 1; attackedOnHead = true;} else attackedOnHead = false;
		
		// Hits only land while blinking is 0. Each landed hit sets it to 5 and a first death sets
		// it to 35, and act() takes one off per frame. Example: health 3 and amount 10 give
		// max(-7,-1000) = -7, which is below 0, so die() runs and sets health to -1000.
		if(blinking<=0)
		{
			// A living monster is clamped at -1000 so that die() treats the hit as a first death.
			if(health>-1000) health = Math.max(health-amount,-1000); else health -= amount;
			if(health<0) die();				
			// blinkred starts at -1 and act() only counts it down to 0, so the colour is saved on
			// the very first hit only, and later flashes restore that same saved colour.
			if(blinkred<0) saveColor();					
			blinking = 5;					blinkred = 5;
			Msi.addToDo("h:monsterHit",this);
			hit=true;
		}
		return hit;
	}
	/**
	 * Type of the most recent attack given to attackedDefault(). It is written even when blinking
	 * blocks the damage.
	 */
	public int typeAttacked = 0;
	
	public void saveColor()
	{
		variables.put("r",getColor().r);
		variables.put("g",getColor().g);
		variables.put("b",getColor().b);
	}

	public void die()
	{
		// The die animation is pushed on every call, including hits on a monster already in its
		// final stage, where the empty branch below changes nothing else.
		if(animated!=null)
			animated.pushAnimation("die",false,true,1);
			
		if(health==-Integer.MAX_VALUE)
		{
		}
		else
		{
			// A hit on an already dead monster (health -1000 minus damage) moves it to the final
			// stage without queuing monsterDead again. attackedDefault() clamps a living monster's
			// health at -1000, so a single large hit counts as a first death.
			if(health<-1000)
			{
				health = -Integer.MAX_VALUE;
				if(blinkred<0) saveColor();					
				blinkred = 5;
			}
			else
			{
				health = -1000;
				blinking = 35;
				if(blinkred<0) saveColor();					
				blinkred = 5;
				// The attached image stops its actions, plays its end animation (Explode unless
				// attached:endanim names another) and is queued for removal. From then on act() no
				// longer moves it, because health is -1000.
				if(properties.contains(NeProperty.HasSomethingAttached))
				{
					MaImage attachable = (MaImage)variables.get("attached");
					attachable.clearActions();
					NeCommonAnimations.play(variables.getCommonAnimation("attached:endanim",NeCommonAnimations.Explode),attachable);
					Msi.addToDo("h:removeAttachable",attachable);
				}				
				Msi.addToDo("h:monsterDead",this);
			}
		}
	}
	
	

	int attackDelayed,attackFrames;

	public void act(float dt)
	{
		super.act(dt);
		
		if(blinking>0) blinking--;
		if(blinkred>0)
		{
			blinkred--;
			// A flash tints grey, or yellow when health equals Integer.MAX_VALUE. The saved colour
			// comes back once blinking reaches 0 or the monster is invisible; after a normal hit
			// both counters start at 5 and reach 0 on the same frame.
			if(blinking==0 || state == NeActorState.Invisible)
			{
				getColor().r = variables.getFloat("r",1);
				getColor().g = variables.getFloat("g",1);
				getColor().b = variables.getFloat("b",1);
			}
			else
			{ 
				if(health==Integer.MAX_VALUE)
				{
					getColor().r = 1;
					getColor().g = 1;
					getColor().b = 0;
				}
				else
				{
					getColor().r = 0.7f;
					getColor().g = 0.7f;
					getColor().b = 0.7f;
				}
			}
		}
		if(nucleus!=null && nucleus.body!=null)
		{
			// The body spins back toward the chosen angle at a fixed speed scaled by
			// MaPhys.multiplier, with the sign taken from which side of the target the current
			// angle is on.
			if(properties.contains(NeProperty.ReturnsToAngle0))
			{
				if(nucleus.body.getAngle()>0)
				{
					nucleus.body.setAngularVelocity(-500f/MaPhys.multiplier);
				}
				else if(nucleus.body.getAngle()<0)
				{
					nucleus.body.setAngularVelocity(500f/MaPhys.multiplier);
				}
			}
			else if(properties.contains(NeProperty.ReturnsToAngle90))
			{
				if(nucleus.body.getAngle()>90)
				{
					nucleus.body.setAngularVelocity(-500f/MaPhys.multiplier);
				}
				else if(nucleus.body.getAngle()<90)
				{
					nucleus.body.setAngularVelocity(500f/MaPhys.multiplier);
				}
			}		
		}
		if(properties.contains(NeProperty.HasSomethingAttached) && health>-1000)
		{
			MaImage attachable = (MaImage)variables.get("attached");
			attachable.setX(getX()+variables.getFloat("attached:shiftx",0));
			attachable.setY(getY()+variables.getFloat("attached:shifty",0));
		}
	}

	public void queueDefaultAnimation()
	{
		animated.pushAnimation(defaultAnimation,true,true);		
	}

	public void animateAttack()
	{
		if(animated==null) return;
		animated.pushAnimation("attack",false,false);
		queueDefaultAnimation();		
	}

	public boolean isDead() {
		
		// True in both death stages, since health is -1000 after the first and -Integer.MAX_VALUE
		// after the second.
		return health<=-1000;
	}

	// --------------------------------------------------------------- UPDATE
	public void update(NePlatformerGame game) {
		if(particle!=null)particle.update(game,this);
	}

	
	
}
