/*
 * A player character actor that holds score, lives shown as floating hearts, an attachment to
 * another actor and damage handling. The attacked overloads feed into loseLife in hearts mode, or
 * subtract health and call loseLife when it drops below zero. loseLife either starts a blinking
 * invulnerable period or calls death, which queues "character:death". act counts down timers each
 * frame, sets alpha from blinking, keeps a carried actor positioned and eases the hearts toward
 * their slots. draw fades a shadow in under the character while it stands on ground.
 */
package ixbevik.newton;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;

import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.Msi;

public class NeCharacter extends NeActor
{

	public int score=0;
	public int helper=0;
	public NeActorPlus attachedTo;
	public Joint joint;
	/**
	 * Set to 25 whenever a joint is released and reduced by one on each act call.
	 */
	int jointCounter;										//counter for disabling jointing for a little bit of time 
	public boolean isHearts=true;   
	Array<MaImage> additions = new Array<MaImage>();		//here we wil keep lives indicated as heart
	public MaImage shadow;
	/**
	 * Set to 1 by an ordinary move and 2 by a sudden one in actionMoved.
	 */
	public int poof;										//is moved by user

	public ArrayMap<String, Object> variables = new ArrayMap<String, Object> ();
	/**
	 * Returns def only when the key is absent; a key stored with a null value still returns null.
	 */
	public Object getVariable(String key, Object def)
	{
		if (variables.containsKey(key)){return variables.get(key);}else{return def;}
	}
	
	NeAttachableType attachedType = //how the  position of object interfers with position of character?
		NeAttachableType.StaticSlave;

	public float speedMultiplier=1;    //multiplies the movement speed
	
	@Override
	public void draw(Batch batch, float alpha)
	{
		// The shadow is drawn before the character so it sits behind it; on ground its alpha rises
		// by 0.2 per draw (5 draws to full), in the air it falls by 0.05 per draw (20 draws to
		// vanish).
		if( shadow != null && idata!=null)
		{
			
			if (idata.touchedEarth>0 && idata.isTouchingEarth==true)
			{
				shadow.setY(getY()-6);
				shadow.setX(getX());
				if (shadow.getColor().a<1){shadow.getColor().a = shadow.getColor().a + 0.2f;
					if (shadow.getColor().a>1){shadow.getColor().a=1;}
				;};
			}
			else
			{if (shadow.getColor().a>0){shadow.getColor().a = shadow.getColor().a - 0.05f;
				if (shadow.getColor().a<0){shadow.getColor().a=0;}
			; }};
			
			shadow.draw(batch, alpha); 
		}
		super.draw(batch,  alpha);
	}
	
	public boolean isDead=false;
	
	/**
	 * Releases the character from whatever it is attached to: destroys the joint, blocks
	 * re-jointing for 25 frames, resets jump counters, hides the shadow at once and returns to the
	 * stand animation.
	 */
	public void detach(){
		if (joint!=null){MaPhys.world.destroyJoint(joint); };
		joint=null;jointCounter=25;
		
		//reset touched and jump
		idata.touchedEarth=0;
		idata.jumps=0;
		if (shadow!=null){shadow.getColor().a=0;};
		idata.jumpHit=0;
		
		//make him animated stand again
		if (animated!=null){ animated.pushAnimation("stand", false, true);  }
		idata.state=NeActorState.Standing;
		attachedTo=null;
	};
	
	/**
	 * Jumping only has an effect when attached through a joint to an actor without
	 * ConstantAttachement; it then detaches like detach but jumps with jumpImpulse1 and reports a
	 * sudden move. It returns false in every case.
	 */
	@Override
	public boolean actionJumpUp()
	{
		if  (attachedTo!=null ){
			if  (joint!=null){
				if (attachedTo.properties.contains( NeProperty.ConstantAttachement ))
				{
					
				}
				else
				{
					MaPhys.world.destroyJoint(joint);
					joint=null;jointCounter=25;
						
					//reset touched and jump
					idata.touchedEarth=0;
					idata.jumps=0;
					if (shadow!=null){shadow.getColor().a=0;};
					idata.jumpHit=0;
					
					doFirstJump(0,idata.jumpImpulse1);

					if (animated!=null){ animated.pushAnimation("jump", false, true);  }
					idata.state=NeActorState.Jumping;
					actionMoved(true);
					attachedTo=null;
				}

				
			
			}
		}
		return false;
	}
	
	@Override
	public void actionMoved(boolean sudden){ poof=1; if (sudden){poof=2;}; }

	
	/**
	 * Clamps lives to maxLives and, only in FloatingBehindCharacter mode, breaks surplus hearts
	 * and adds missing ones invisible at the character centre. Each heart is then sized down by
	 * index: for a character 100 high, hearts are 20, 15 and 10 wide.
	 */
	public void updateLives(NePlatformerGame game){
		if (idata.lives>idata.maxLives){idata.lives=idata.maxLives;}
		if (NePlatformerGame.settings.livesVisible==NeSettings.NeLivesVisible.FloatingBehindCharacter)
		{
			isHearts=true;
			while (additions.size>idata.lives && additions.size>0){
				MaImage oldlife = additions.pop();
				NeCommonAnimations.breaking(oldlife);
			}
			while (additions.size<idata.lives){

				MaImage newlife = game.addImage( new MaImage(),  NePlatformerGame.settings.elementLife, game.getRegion(NePlatformerGame.settings.elementLife), 
						this.getX() + this.getWidth() /2,  this.getY() + this.getHeight() /2, this.getRotation(), NePlatformerGame.settings.elementLifeWidth,NePlatformerGame.settings.elementLifeHeight);
				newlife.getColor().a=0;
				newlife.setOriginCenter();
				NeCommonAnimations.fastborn(newlife);
				game.grLevel.addActor(newlife);
				additions.add(newlife);
				}
				int i=0;
				for(MaImage a:additions)
				{
					a.setWidth(this.getHeight()*(0.2f-0.05f*i));
					a.setHeight(a.getWidth()*NePlatformerGame.settings.elementLifeProp);
					i+=1;
				}
		} 
	}
	
	@Override
	public void act(float delta)
	{
		super.act(delta);
		helper+=1;
		if (jointCounter>0){jointCounter-=1;};
		if (idata!=null){
			// blinking 0 means fully opaque and 1 steps to 0; above 1 it counts down and
			// alternates alpha every 10 frames (25 gives 0.8, 15 gives 0.2). Negative values, set
			// by death, keep falling and fade the character from 1 to 0 over 100 frames unless it
			// is bubbled, which holds alpha at 0.5.
			if (idata.blinking==0){getColor().a=1;}
		else
		if (idata.blinking==1){idata.blinking-=1;getColor().a=1;}
		else
		if (idata.blinking>0){idata.blinking-=1;if   ((int)(idata.blinking/10f%2)==0){getColor().a=0.8f;} else {getColor().a=0.2f;}  } 
		else if (idata.bubbled==false){
			idata.blinking-=1;
			if (idata.blinking>-100){getColor().a=1-(-idata.blinking/100f);}
			else {getColor().a=0;}	
		}
		else {getColor().a=0.5f;}
		
		if (idata.attacking>0){idata.attacking-=1;}
	
		// change direction of the jockey (when they are in two directions)
		
		if (idata.inFlight>0 && attachedTo!=null)
		{
			// While in flight, the carried actor mirrors the skeleton flip so it faces the same
			// way as the character.
			if (animated!=null && animated.skeleton!=null && animated.skeleton.getFlipX()){  attachedTo.fx=true;} else {   attachedTo.fx=false;  };
		}
		}
		
		//Here we will do some magic for carrying snails and other :)
		
		if (attachedTo!=null){
			
			// Manual positioning is needed only when the carried actor has no active body;
			// otherwise its body handles the position.
			if (attachedTo.nucleus==null || !(attachedTo.nucleus.body!=null  && attachedTo.nucleus.body.isActive())){

				if (attachedType ==  NeAttachableType.StaticSlave )
				{
					//here we have pickable enemy! and we want to keep him always on his position
					if (attachedTo instanceof NeObject)
					{
						attachedTo.setX(super.getX()+((NeObject)attachedTo).shiftx.get(0));
						attachedTo.setY(super.getY()+((NeObject)attachedTo).shifty.get(0)); 
					}
					else						
					{
						// Actors that are not NeObject take their offset from the shiftx and
						// shifty variables, and a large followActor keeps their nucleus following
						// the actor.
						attachedTo.setX(getX()+attachedTo.variables.getFloat("shiftx",0));
						attachedTo.setY(getY()+attachedTo.variables.getFloat("shifty",0));
						
						if (attachedTo.nucleus!=null){attachedTo.nucleus.followActor=20000;}
						attachedTo.updateNucleus();
						
	
					}
					
				}
				else
				if (attachedType ==  NeAttachableType.FullMovement )
				{
					// nothing to do here, movement is passed on in move()
				}
			}
		}	
		
		if (isHearts)
			{
				// floating hearts of lives
				int i=0;
				for(MaImage a:additions)
				{
					// Facing right, hearts trail to the left 0.2 heights apart; facing left, they
					// sit past the right edge 0.25 heights apart. Each frame a heart moves a tenth
					// of the remaining gap.
					float d = positionX() - i*this.getHeight()*0.2f;   //positions shifted
					if (isLeft())
					{
						d = positionX() + i*this.getHeight()*0.25f + this.getWidth();
					}
					a.setX( a.getX()+ (d- a.getX())/10f);       // relaxation towards the target position
					
					// A triangle wave from 0 to 20 over 40 frames, offset by 5 frames per heart,
					// adds up to 2 units of bounce on top of easing a fifth of the gap.
					int mod=20-(helper+i*5) %40;if (mod<0){mod*=-1;}	

					d=positionY() + this.getHeight() - a.getHeight()/2 - this.getHeight()*0.1f; // above yourhead!
					a.setY( a.getY()+ (d- a.getY())/5f + mod * 0.1f ); // bouncing heart
					
					i+=1;
				}
			}
	}
	
		/**
		 * Move character (masked from actor so it can multiply speed)
		 * For FullMovement the attached object is moved as well.
		 */
		@Override public void  move( NeMoveType move, NeIActorReaction reaction, float value ) 
		{ 
			// Scales the move by speedMultiplier and forwards the same scaled value to the carried
			// actor under FullMovement, which expects attachedTo to be set.
			float f = value*speedMultiplier;
			super.move(move,reaction,f);
			if (attachedType==NeAttachableType.FullMovement)
			{
				attachedTo.move(move, reaction, f);
			}
		};
	
	/**
	 * Sets lives and blinking to -1 so act starts the fade-out branch, resets health to 100, plays
	 * the death animation and queues the death event.
	 */
	public void death(){
		idata.health=100;
		idata.lives=-1;idata.blinking=-1;
		isDead=true;
		animated.pushAnimation("death", false, true,15);
		
		Msi.addToDo("character:death", this);
	
	}
	
	/**
	 * A force of Integer.MAX_VALUE kills a character with lives left at once. Otherwise a hit
	 * counts only when not blinking: lives drop by one, going below zero calls death, else
	 * blinking starts with a hurt animation. Example: 1 life, hit gives 0 and blinking; the next
	 * hit after blinking ends gives -1 and death. It returns false only when the hit is ignored.
	 */
	public boolean loseLife(float force){
		boolean result=true;
		
		if ((idata.lives>0) && (force==Integer.MAX_VALUE) )
		{
			idata.lives=-1; death();
		}
		else		
		if ((idata!=null) && (idata.blinking==0))
		{
			if (idata.lives<0)
			{
				death();}
			else {
				idata.lives-=1;
				if (force==Integer.MAX_VALUE){idata.lives=-1;}
				if (idata.lives<0){death();}
				else {
					idata.blinking=NePlatformerGame.settings.blinkingTime;
					
					idata.health=100;
					if (idata.inWater>0)
					{
						animated.pushAnimation("swimhurt", false, false,1);  
					}
					else
					{animated.pushAnimation("hurt", false, false,1);  };
				} 
				 
			}
		}
		else
		{
			result=false;
		}
			return result;
	}
	
	public boolean isBlinking(){
		// An attacking character never counts as blinking.
		return (!(isAttacking())) && (idata!=null) && (idata.blinking>0);
	}
	
	public boolean isAttacking(){
		return ((idata!=null) && (idata.attacking>0));
		}
	
	
	/**
	 * Nothing happens against an invisible or dead monster or when own health is below -1. While
	 * attacking, a monster with health up to 100 on a frame where attacking is a multiple of 30
	 * raises an attack event instead of damage.
	 */
	public boolean attacked( NeMonster monster, float force )
	{
		boolean res=false;
		
		if ( (idata!=null) && 
			 (!(monster.state==NeActorState.Invisible )) && (!(monster.health<0)) && (!(idata.health<-1) )
		  	 )
		{
			if (idata.attacking>0 && monster.health<=100 && idata.attacking%30==0) 
			{
				Msi.addToDo("character:attack", this);
			}else{
				monster.animateAttack();
				Msi.addToDo("character:attacked", monster);
				if (isHearts)
				{res= loseLife(force);}
				else{// You're just a monster (in this case force is non-negative)
					idata.health-=force;
					if (idata.health<0){
						
						res= loseLife(force); };
					}
			
			}
		}
		return res;
	}

	/**
	 * A force of -1 means no damage and returns false at once.
	 */
	public boolean attacked( float force )
	{
		boolean res=false;
		
		if ((force==-1)) {return res;};
		if ((idata!=null))
		{
			if (isHearts)
			{res= loseLife(force);}
			else{// You're just a monster (in this case force is non-negative)

				idata.health-=force;
				if (idata.health<0){
					res= loseLife(force);
					};
				};						
			}
		return res;
	}
	
	
	public boolean attacked( NeProjectile projectile, float force )
	{
		boolean res=false;
		if ((force==-1)) {return res;};

		if ((idata!=null))
		{
			Msi.addToDo("character:byprojectile", projectile);

			if (isHearts)
			{res= loseLife(force);}
			else{// You're just a monster (in this case force is non-negative)

				idata.health-=force;
				if (idata.health<0){
					res= loseLife(force);
					};
				};						
			}
	
		return res;
	}

	public float getFloat(String variable, float defaultValue)
	{
		// The stored value is cast to Float, so any other type under that key throws
		// ClassCastException.
		return variables.containsKey(variable) ? (Float) variables.get(variable): defaultValue;
	}

	/**
	 * Without an animated skeleton both goingLeft and goingRight return false, while isRight then
	 * returns true.
	 */
	public boolean goingLeft(){return ((animated!=null) && (animated.skeleton!=null) && (animated.skeleton.getFlipX() ));}
	public boolean goingRight(){return ((animated!=null) && (animated.skeleton!=null) && (!(animated.skeleton.getFlipX() )));}

	public boolean isRight(){return !isLeft();}
	public boolean isLeft(){return ((animated!=null) && (animated.skeleton!=null)  ? animated.skeleton.getFlipX() : false );}
	
	
	}
