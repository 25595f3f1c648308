/*
 * A block actor that hides other actors (such as coins) inside itself and releases them when it is
 * hit. create copies its settings from an NeSetBlock and builds a kinematic rectangle body. For
 * the DownHead types it also builds a thin static "legs" body. putout releases up to toRemove
 * actors through putoutone, then plays a hit animation, an emptied animation, or, for "destruct"
 * animations, splits the block into nine fading shards. isEmptied both answers whether the block
 * is empty and, when it is, swaps the region and tears down bodies, so calling it has side
 * effects.
 */
package ixbevik.newton;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaActions;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.libese.Logg;
import ixbevik.libese.Mel;

public class NeBlock extends NeActorPlus
{
	NeBlockType blocktype;
	
	/**
	 * Name of the region shown once the block is emptied, also used as the image for destruction
	 * shards; an empty string keeps the current region.
	 */
	String empty;
	String animOneOut;
	public String animAllOut;
	
	int pricked;
	/**
	 * How many stored actors a single putout call releases.
	 */
	int toRemove=1;
	public Array<NeActor> inside = new Array<NeActor>(); //for example here could be coin inside
	NeBlockOutType outtype;
	/**
	 * When above zero, released actors stay hidden with their body disabled for this long before
	 * appearing.
	 */
	int delayed=0;
	boolean keepposition=false;

	NeNucleus legs;
	public TextureAtlas.AtlasRegion region2=null; // For swapping region2  
	float distance=-1;
	
	
	@Override
	public void act(float delta)
	{
		super.act(delta);
		// pricked counts down by one on every act call until it reaches zero.
		if (pricked>0){pricked--;};

	}
	
	/**
	 * Only the exact value "destruct" counts here, while putout treats any animAllOut starting
	 * with "destruct" (such as "destructandnotify") as destroying the block.
	 */
	public boolean isDestructable(){return animAllOut.equals("destruct");}
	
	/**
	 * Stores an actor inside the block; unless keepPosition is set it is centred horizontally on
	 * the block and its nucleus is resynced, and NeObject images are hidden until putoutone shows
	 * them again.
	 */
	public void putin( NeActor what, boolean keepPosition)
	{
		inside.add(what);
		if (!keepPosition){
			what.setX( getX()+(getWidth()-what.getWidth())/2 );
			if (what instanceof NeActor){what.updateNucleus(); }
		}

		if (what instanceof NeObject){
			NeObject im = (NeObject)what;
			for (MaImage image : im.images){image.setVisible(false);};
		};
	}
	
	/**
	 * Returns true when nothing is left inside, and in that case also finishes pending actions,
	 * switches to the empty region, optionally destroys the main body and always removes the legs
	 * body; putout calls it before and after releasing.
	 */
	public boolean isEmptied(NePlatformerGame game)
	{
		boolean res=false;

		if (inside.size==0){
			res=true;
			// Advancing actions by 100 runs short animations such as the bounce (10 + 5) to their
			// end state before clearActions drops whatever is still running.
			act(100);
			clearActions();
			if (!empty.equals("")){region = game.getRegion( empty);}
			
			if (properties.contains(NeProperty.DisableWhenEmptied)){
				if (nucleus!=null){ if (nucleus.body!=null) {nucleus.body.setActive(false); MaPhys.destroyBody(nucleus.body); }}
			}

			if (legs!=null){
				Logg.list( "removing legs");
				// The legs body is deactivated before being destroyed, and legs is nulled so later
				// isEmptied calls skip this block.
				if (legs.body!=null){Logg.list("yep"); legs.body.setActive(false);  MaPhys.destroyBody(legs.body);}; 
				legs.body=null;
				legs=null;
				Logg.list("isnull");
			}
		};

		return res;
 	}
	
	
	/**
	 * Names it does not recognise are ignored; "bounce" and "bounceswap" add one sequence for
	 * position and one for scale.
	 */
	public void animate(String anim)
	{
		if (anim.equals("bounce")){
			// The return target is read at call time, so the block moves 30 up and comes back to
			// where it stood when animate was called.
			addSequence(Actions.moveTo(getX(),getY()+30, 10), Actions.moveTo(getX(),getY(), 5));
			addSequence(Actions.scaleTo(1.2f,1.2f, 10), Actions.scaleTo(1f,1f, 5));
		}else if
		(anim.equals("explode")){ NeCommonAnimations.explode(this); }
		else if (anim.equals("explodelarge")){NeCommonAnimations.explodelarge(this);}
		else if (anim.equals("halfexplode")){NeCommonAnimations.halfexplode(this);}
		else if (anim.equals("bounceswap")){
			addSequence(Actions.moveTo(getX(),getY()+30, 10), Actions.moveTo(getX(),getY(), 5));
			// region2 is swapped in at the peak of the scale-up, so the block returns to normal
			// size showing its new region.
			addSequence(Actions.scaleTo(1.2f,1.2f, 10), MaActions.swapRegion(region2), Actions.scaleTo(1f,1f, 5));
		};
	}
	
	/**
	 * Takes out the most recently stored actor, makes it visible and re-adds it to grLevel, which
	 * places it after the other level actors. Coins with a stored position are restored to the
	 * block centre; other actors with a body are launched with an upward force and turned dynamic.
	 */
	public NeActor putoutone(NePlatformerGame game, int delay)
	{
		// The caller must make sure inside is not empty; putout checks inside.size before each
		// call.
		NeActor actor = inside.pop();
		actor.setVisible(true);
		
		game.grLevel.removeActor(actor);
		actor.followPhysics=true;
		if (actor instanceof NeCoin){
			NeCoin coin = (NeCoin)actor;
			coin.rotator.setVisible(false);
		
			if (coin.originalPosition!=null)
			{
				coin.restorePosition( getX() + (getWidth()-coin.getWidth()) /2.0f, getY() + (getHeight()-coin.getHeight()) /2.0f );
			}
			else
			{
				
				// With a delay the body is enabled later and the actor stays invisible until the
				// visibility sequence shows it; otherwise the body becomes active at once.
				if (delayed>0){actor.addDelayed(delayed, NeActions.enableNucleus(actor.nucleus) );
					actor.setVisible(false);
					actor.addSequence(Actions.visible(false),Actions.delay(delayed),Actions.visible(true));
				}
				else {
					actor.nucleus.body.setActive(true);
				}
			
			
				actor.nucleus.body.applyForceToCenter(0,100,true);
				// While the first character is in flight the released actor falls at a fifth of
				// normal gravity.
				if (game.elements.characters.get(0).idata.inFlight>0){actor.nucleus.body.setGravityScale(0.2f);}
				
				actor.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
			}
		}else{
		
		if (!keepposition)
		{
			// The actor is placed just above the block centre and centred horizontally, unless the
			// block keeps original positions.
			actor.setY( getCenterY() + 10);
			actor.setX( getX() + (getWidth()-actor.getWidth())/2 );
		}
		
		// With followPhysics off, updateNucleus pushes the new actor position into its body before
		// physics following is switched back on.
		if (actor.nucleus!=null){actor.nucleus.followActor=0;}
		actor.followPhysics=false;
		actor.updateNucleus();
		nucleus.followActor=1;
		actor.followPhysics=true;
		
		// without a body the actor is shown again and handed back
		if (actor.nucleus==null || actor.nucleus.body==null)
		{
			if (actor instanceof NeObject)
			{
				for (MaImage im : ((NeObject)actor).images){im.setVisible(true);};
			}
			game.grLevel.addActor(actor);
			return actor;
		}

		//add force
		if (delayed>0){actor.addDelayed(delayed, NeActions.enableNucleus(actor.nucleus) );
			actor.setVisible(false);
			actor.addSequence(Actions.visible(false),Actions.delay(delayed),Actions.visible(true));
			}
		else
		{
			actor.nucleus.body.setActive(true);
		}

		actor.nucleus.body.applyForceToCenter(0,100,true);
		
		actor.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
		if (game.elements.characters.get(0).idata.inFlight>0){actor.nucleus.body.setGravityScale(0.2f);}
		}
		if (actor instanceof NeObject)
		{
			NeObject im = (NeObject)actor;
			for (MaImage i : im.images){i.setVisible(true);};
		}
		game.grLevel.addActor(actor);
		// Pushes the actor horizontally toward the first character with a random strength between
		// 5 and 30: a character left of the actor gives a negative force.
		if (outtype==NeBlockOutType.RandomlyToCharacter)
		{
			if (game.elements.characters.get(0).getCenterX()<actor.getCenterX() )
			{actor.nucleus.body.applyForceToCenter( -Mel.randF(5,30) ,0,true);}
			else
			{actor.nucleus.body.applyForceToCenter( Mel.randF(5,30) ,0,true);}	
		}
		
		/*timers for block type*/
		if (blocktype==NeBlockType.TouchableTransparentTimerShort){
			if (actor instanceof NeCoin)
			{
				NeCoin coin = (NeCoin)actor;
				coin.rotator.setVisible(false);
			}
			actor.addAction( Actions.sequence(
					Actions.repeat(5, Actions.sequence( Actions.scaleTo(0.6f, 0.6f,20), Actions.scaleTo(1.2f, 1.2f,20)     )),
					Actions.repeat(5, Actions.sequence( Actions.scaleTo(0.2f, 0.2f,10), Actions.scaleTo(1.1f, 1.1f,10)     )),
					NeActions.removeBody(),
					Actions.removeActor() ));
		}
		else if (blocktype==NeBlockType.TouchableTransparentTimerMedium)
		{
			if (actor instanceof NeCoin)
			{
				NeCoin coin = (NeCoin)actor;
				coin.rotator.setVisible(false);
			}
			actor.addAction( Actions.sequence(
					Actions.repeat(5, Actions.sequence( Actions.scaleTo(0.6f, 0.6f,50), Actions.scaleTo(1.2f, 1.2f,50)     )),
					Actions.repeat(5, Actions.sequence( Actions.scaleTo(0.2f, 0.2f,10), Actions.scaleTo(1.1f, 1.1f,10)     )),
					NeActions.removeBody(),
					Actions.removeActor() ));
		}
		else if (blocktype==NeBlockType.TouchableTransparentTimerLong)
		{
			if (actor instanceof NeCoin)
			{
				NeCoin coin = (NeCoin)actor;
				coin.rotator.setVisible(false);
			}
			actor.addAction( Actions.sequence(
					Actions.repeat(5, Actions.sequence( Actions.scaleTo(0.6f, 0.6f,50), Actions.scaleTo(1.2f, 1.2f,50)     )),
					Actions.repeat(5, Actions.sequence( Actions.scaleTo(0.2f, 0.2f,10), Actions.scaleTo(1.1f, 1.1f,10)     )),
					NeActions.removeBody(),
					Actions.removeActor() ));
		}

		
		return actor;
	}
	
	/**
	 * Releases a batch of stored actors, then picks the sound and animation from the state
	 * afterwards. Example: toRemove 2 with 3 inside releases two, at delays 10+delayed and
	 * 15+delayed, then plays BlockHit and animOneOut because one actor remains.
	 */
	public void putout(NePlatformerGame game)
	{
		int i=toRemove;
		
		// isEmptied may replace region with the empty region, so the current one is kept for the
		// destruction case.
		TextureRegion old = region;
		
		// An already emptied block does nothing more unless its final animation is a destruction.
		if (!(isEmptied(game)) || animAllOut.startsWith("destruct"))
		{
			int delay=10;
		
			delay+=delayed;
			
			NeCoin.sequence=0;
			
			while ((i>0) && (inside.size>0) ){
				putoutone(game,delay);
				i-=1;
				delay+=5;
			}
			
			
			
			// This second isEmptied call performs the teardown when the last actor has just been
			// released.
			if ((isEmptied(game) ==false) && (!(animAllOut.startsWith("destruct")))  )
			{
				// Block ends with just some hitting but stays
				game.playSound(NeSoundType.BlockHit, blocktype);
				animate(animOneOut);
			}
			else
			{
				if (animAllOut.startsWith("destruct"))
				{
					game.playSound(NeSoundType.BlockDestruct, blocktype);
					if (animAllOut.equals("destructandnotify"))
					{
						NePlatformerGame.addToDo("destructedblock", this);
					}
					
					// Split the block into a 3x3 grid of shards
					for (i=0;i<9;i+=1)
					{
						// i%3 picks the column and i/3 the row; for a 90x60 block, i=5 gives a
						// 29.7x19.8 shard at offset (59.4, 19.8).
						float x=(i%3)*this.getWidth()*0.33f;
						float y=(i/3)*this.getHeight()*0.33f;
						MaImage shard =game.addImage( game.poolOfImages.obtain(), empty , getX()+x , getY()+y,getRotation(), getWidth()*0.33f,getHeight()*0.33f);
						game.grLevel.addActor(shard);
						
						// Scatter the shards outward with some randomness
						x-=this.getWidth() *0.33f + Mel.rand( -this.getWidth() *0.33f,this.getWidth() *0.33f );
						y-= this.getHeight() *0.33f+ Mel.rand(-this.getWidth() *0.33f,this.getWidth() *0.33f );
						
						
						shard.addAction(Actions.sequence(  
								Actions.moveTo( getX()+x*2, getY()+y*2,25)  ,
								MaActions.returnToPool( game.poolOfImages ,shard)));
						shard.addAction(Actions.alpha(0,25));

						shard.addAction(Actions.rotateBy( Mel.rand(0,359),25 ));
						
						
					}
					
					// Without region2 the block shows its original region again for the collapse
					// instead of the empty one.
					if (region2==null) {region=old;};
					
					NeCommonAnimations.hidecollapse(this);
					addAction(Actions.sequence( Actions.alpha(0,15),NeActions.removeBody() ));
					
					//Support for things like picking up fruits from bushes
					if (variables.containsKey("particles")){
						// The particle generator runs once and is then removed from the variables
						// so a later call does not fire it again.
						NeParticle p = (NeParticle)(variables.get("particles"));
						p.generate( game, this );
						variables.variables.removeKey("particles");
					}
					
				}
				else
				{
					// Emptied
					game.playSound(NeSoundType.BlockEmpty, blocktype);
					animate(animAllOut);
				}
			}
		}
	}

	public void create(NePlatformerGame game, NeSetBlock set)
	{
		create (game,set,1,1);
	}
	
	/**
	 * wx and wy scale the body width and height; the body is shifted left by half the extra width
	 * to stay centred, so width 40 with wx 1.5 gives a 60-wide body starting at getX()-10.
	 */
	public void create(NePlatformerGame game, NeSetBlock set, float wx, float wy)
	{
		blocktype = set.type;
		empty=set.empty;
		animOneOut= set.animationOne;
		animAllOut= set.animationAll;
		toRemove=set.toRemove;
		outtype=set.out;
		delayed=set.delayed;
		keepposition=set.keepposition;
		// The region2 lookup is made whatever the set holds, and bounceswap later swaps to this
		// value.
		region2= game.getRegion( set.region2 );
		
		// The shift is applied before the body is built so the body is created at the shifted
		// position.
		addX(set.shiftx);	addY(set.shifty);
		
		// Create body
		nucleus=game.elements.world.createRectangleNucleus( getX()-(getWidth()*wx-getWidth())/2, getY()+getHeight()*0.05f, getWidth()*wx, getHeight()*0.85f*wy, getRotation());

		// if body is transparent, it shouldn't hit
		nucleus.body.setType(BodyDef.BodyType.KinematicBody);
		// Transparent block types mark their body data with -1, all others with 0.
		if (set.type.isTransparent())
		{
			nucleus.body.setUserData(new NeElementData(NeElementType.Block,-1, this)); 
		}
		else
		{
			nucleus.body.setUserData(new NeElementData(NeElementType.Block,0, this));			
		}
		followPhysics=false;
		
		if(blocktype==NeBlockType.DownHead || blocktype==NeBlockType.DownHeadHitable)
		{
			// The legs fill the bottom 5% of the block that the main body (starting at 5% height)
			// leaves free, at 90% of its width and centred.
			legs = game.elements.world.createRectangleNucleus( getX()+getWidth()*0.1f/2, getY(), getWidth()*0.9f, getHeight()*0.05f, getRotation());
			legs.body.setType(BodyDef.BodyType.StaticBody);
			legs.body.setUserData(new NeElementData(NeElementType.BlockLegs,0, this));
		}
		
		if ((set.scalex!=1) || (set.scaley!=1)){
			setScaleX(set.scalex);
			setScaleY(set.scaley);
			// A bottom-centre origin makes scaling grow the block up from its base rather than
			// around its middle.
			setOrigin( getWidth()/2, 0);
		}
		NeCommonAnimations.play( set.animationStart, this);
	}

}
