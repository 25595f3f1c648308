package ixbevik.newton;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhys;
import ixbevik.lib.simple.Msi;
import ixbevik.libese.Logg;

public abstract class NePlatformerGame extends Msi implements NeIActorReaction {

	public static NeSettings settings=new NeSettings();//Global settings
	
	public NePlatformerElements elements;

	protected void justTeleported(NeCharacter character) {
	}
	
	protected void actionInstantKill(NeMonster s) {
	
	}
	
	public void actionActivate(Object o) {
		
		// Only NeActor and NeWall objects that have a physics body are enabled. Anything else is
		// ignored.
		if (o instanceof NeActor) {
			NeActor a = (NeActor) o;
		
			if (a.nucleus != null && a.nucleus.body != null) {
				a.nucleus.setEnabled();
			}
		}
		else if (o instanceof NeWall) {
			NeWall a=(NeWall) o;
			
			if (a.nucleus!=null && a.nucleus.body!=null) {
				a.nucleus.setEnabled();
				Logg.list("ACTIVATED", a.name);
			}
			
			
		}
	}

	public Object getActionElement(String f,Object e) {
		// A named element takes precedence over the "this" keyword. The result is null when
		// neither matches.
		if(elements.named.containsKey(f)) {
			return elements.named.get(f);
		}
		else if(f.equals("this")) {
			return e;
		}
		else {
			return null;
		}
	}
	
	public void actionDeactivate(Object o) {
		
		
		// This mirrors actionActivate: only NeActor and NeWall objects with a body are disabled.
		if (o instanceof NeActor) {
			NeActor a = (NeActor) o;
		
			if(a.nucleus!=null && a.nucleus.body!=null) {
			
				a.nucleus.setDisabled();
			}
			
		}
		else if (o instanceof NeWall) {
			NeWall a=(NeWall) o;
			
			if (a.nucleus!=null && a.nucleus.body!=null) {
				a.nucleus.setDisabled();
			}
		}
		
	}

	public void actionRemoveProjectileFast(NeProjectile p) {
	}
	public void actionCharacterJump(Object e) {
		NeCharacter character=(NeCharacter) e; 
		// jumps is 0 only while doFirstJump runs and is set to 1000 right after, so the order of
		// these three steps matters. Flight takes priority over water when both counters are
		// positive.
		if (character.idata!=null) {
			character.idata.jumps=0;
			if(character.idata.inFlight>0) {
				character.doFirstJump(0, character.idata.flyJumpImpulse);
			}
			else if(character.idata.inWater>0){
				character.doFirstJump(0, character.idata.swimJumpImpulse);
			}
			else {
				character.doFirstJump(0, character.idata.jumpImpulse1);
			}

			character.idata.jumps=1000;
		}
	}
	
	public void actionCharacterHurt(Object e) {
		playSound(NeSoundType.CharacterHurt,e);
		elements.stats.hurt=true;
		NeCharacter character=(NeCharacter) e;
		
		if(character.idata!=null) {
			character.idata.jumps=0;
			character.doFirstJump(0, character.idata.jumpImpulse1);
			character.idata.jumps=1000;
		}
		
	}
	
	public void coinCreateAndCollect(Actor p,int delay,NeCharacter character) {
		//Create new coin in p position and move him up
		
		TextureRegion r=getRegion(settings.coinElements.get(NeCoinType.Normal));
		// The width is fixed at 25 and the height keeps the region's aspect ratio. For example, a
		// 50x40 region gives a 25x20 coin.
		float wi=25;
		float he=r.getRegionHeight()*(wi/r.getRegionWidth());
		String s=settings.coinElements.get(NeCoinType.Normal);
		float x=p.getX();
		
		NeCoin coin=addCoin(s, x+p.getWidth()/2, p.getY(), 0, wi, he);
		coin.followPhysics=false;
		
		// The coin and its rotator get the same hidden, delay, show, rise sequence so they stay
		// aligned while rising.
		coin.addAction(Actions.sequence(
				Actions.alpha(0),
				Actions.delay(delay),
				Actions.alpha(1),
				Actions.moveBy(0, coin.getHeight()*3, 10)
				
				));
		coin.rotator.addAction(
				Actions.sequence(
						Actions.alpha(0),
						Actions.delay(delay),
						Actions.alpha(1),
						Actions.moveBy(0, coin.getHeight()*3, 10)
			)
		);
		// Advancing one step applies the instant alpha(0) at once, before the stage draws the
		// coin.
		coin.act(1);
		// The body is made inactive so the rising coin takes no part in collisions.
		coin.nucleus.body.setActive(false);
		
		// Collection is scheduled only if the character is in elements.characters. For example,
		// delay 5 at index 0 gives "delay:16:collect:coin:0".
		for(int i=0;i<elements.characters.size;i++) {
			if(character==elements.characters.get(i)) {
				execute(coin,"delay:"+(delay+11)+":collect:coin:"+i);
			}
		}
	}

	public void setupCharacterDefault(String name,NeCharacter character) {
		// This replaces any existing idata, so values set earlier are lost.
		character.idata=new NeInteractData();
		character.idata.touchedEarth=-1;
		character.idata.allowedAirtimeTillJump=8;
		character.idata.walkSpeed=6;
		character.idata.riseWalkSpeed=4;
		character.idata.dropWalkSpeed=3;
		character.idata.heavydropWalkSpeed=3;
		character.idata.jumpImpulse1=MaPhys.multiplier*20;
		character.idata.jumpImpulseSmall=MaPhys.multiplier*10;
		character.idata.jumpImpulse2=0;
		character.idata.wallJumpImpulseX=MaPhys.multiplier*20;
		// The vertical wall-jump impulse is 1.5 times the horizontal one; with a multiplier of 1
		// that is 20 and 30.
		character.idata.wallJumpImpulseY=MaPhys.multiplier*20*1.5f;
		character.idata.glideImpulse=10;
		character.idata.limitSpeed=10;
		character.idata.limitSpeedWhenTouching=1;
		character.idata.limitSpeedWhenFloating=0.7f;
		character.idata.accumulateLimit=180;
		character.idata.shoots=false;
		character.idata.hits=true;
		character.idata.lives=1;
		character.idata.maxLives=10;
		
		//Water
		character.idata.bubbledSpeed=5;
		character.idata.normalDamping=0;
		
		character.idata.swimWalkSpeed=5;
		character.idata.swimGravity=0.2f;
		character.idata.swimJumpImpulse=1*MaPhys.multiplier;
		character.idata.waterDamping=8;
		character.idata.waterFrames=Integer.MAX_VALUE;
		character.idata.waterAttackForce=1;
		
		//Flying
		character.idata.flyType=NeInteractFlyType.Normal;
		character.idata.flySpeed=6;
		character.idata.flyJumpImpulse=0.8f*MaPhys.multiplier;
		character.idata.flyGravity=0.00f;
		
		//QuickSand
		character.idata.quickSandJumpImpulse=8*MaPhys.multiplier;
		character.idata.quickSandGravity=0.03f;
		character.idata.quickSandDamping=16;
		character.idata.quickSandFrames=120;
		character.idata.quickSandAttackForce=1;
		
		
		character.idata.controltype=NeControlType.Joystick;
		character.idata.automovePauseLength=10;
		
	}
	
	@Override
	public void newtonPostSolve(Contact contact,ContactImpulse imp) {
		
		// postSolveFix always runs first, whatever the contact types.
		elements.world.postSolveFix(contact,imp);
		
		Body a1 = contact.getFixtureA().getBody();
		Body a2 = contact.getFixtureB().getBody();
		NeElementData d1 = (NeElementData) a1.getUserData();
		NeElementData d2 = (NeElementData) a2.getUserData();

	}
	
	@Override
	public void newtonPreSolve( Contact contact, Manifold manifold ) {
		
		Fixture f1 = contact.getFixtureA();
		Fixture f2 = contact.getFixtureB();
		
		
		Body a1 = contact.getFixtureA().getBody();
		Body a2 = contact.getFixtureB().getBody();
		NeElementData d1 = (NeElementData) a1.getUserData();
		NeElementData d2 = (NeElementData) a2.getUserData();
		
		
		
		// Bodies without user data never collide.
		if(d1==null || d2==null) {
			contact.setEnabled(false);
		}
		
		else if(d1.isWall() && d2.isWall()) {
			contact.setEnabled(false);
		}
		else if(d1.isWall() && d2.isWall()) {
			contact.setEnabled(false);
		}
		else if(d1.type==NeElementType.Transparent || d2.type==NeElementType.Transparent) {
			contact.setEnabled(false);
		}
		else if(d1.type==NeElementType.CharacterBubble || d1.type==NeElementType.CharacterBubbleLegs) {
			//Bubble hit by a character projectile gets unbubbled
			if(d2.type==NeElementType.CharacterProjectile) {
				addToDo("character:unbubble:"+d2.value, d1.actor);
			}
			else {
				contact.setEnabled(false);
			}
		}

		else if(d2.type==NeElementType.CharacterBubble || d2.type==NeElementType.CharacterBubbleLegs) {
			//Bubble hit by a character projectile gets unbubbled
			if(d1.type==NeElementType.CharacterProjectile) {
				addToDo("character:unbubble:"+d1.value, d2.actor);
			}
			else {
				contact.setEnabled(false);
			}
		}
		else if(d1.type==NeElementType.CharacterLegs) {
			characterCollisionLegs(contact,d1,d2,f1,f2,manifold);
		}
		else if(d2.type==NeElementType.CharacterLegs) {
			characterCollisionLegs(contact,d2,d1,f2,f1,manifold);
		}
		else if(d1.type==NeElementType.Character) {
			characterCollision(contact,d1,d2,f1,f2,manifold);
		}
		else if(d2.type==NeElementType.Character) {
			characterCollision(contact,d2,d1,f2,f1,manifold);
		}
		else {
			// The common rules are tried in both orders. The swapped call runs only if the first
			// call returns false.
			if(!newtonContactCommon(contact,d1,d2,f1,f2,manifold)) {
				newtonContactCommon(contact,d2,d1,f2,f1,manifold);
			}
		}
		
	}
	
	public boolean monsterEatsActionItem(Contact contact,NeElementData d1,NeElementData d2) {
		contact.setEnabled(false);
		return true;
	}
	
	/**
	 * This returns true when the contact was fully handled and false to let the caller retry with
	 * the sides swapped.
	 */
	public boolean newtonContactCommon(Contact contact,NeElementData d1,NeElementData d2,Fixture f1,Fixture f2,Manifold manifold) {
	//Coin with any sensor-like
		if((d1.type==NeElementType.Coin || d1.type==NeElementType.Collectable || d1.type==NeElementType.MonsterProjectile || d1.type==NeElementType.MonsterProjectileTransparent ) && d2.type==NeElementType.ActionItem) {
			contact.setEnabled(true);
			return true;
		}
		//Same with ActionBarrier
		else if((d1.type==NeElementType.Coin || d1.type==NeElementType.Collectable || d1.type==NeElementType.MonsterProjectile || d1.type==NeElementType.MonsterProjectileTransparent ) && d2.type==NeElementType.ActionBarrier) {
			contact.setEnabled(true);
			return true;
		}
		
		if(d1.type==NeElementType.WallAutomove && (d2.type==NeElementType.ActionItem || d2.type==NeElementType.Object || d2.type==NeElementType.Block || d2.type==NeElementType.BlockLegs) ) {
			contact.setEnabled(false);
			return true;
		}
		
		
		if(d1.type==NeElementType.Monster || d1.type==NeElementType.MonsterLegs || d1.type==NeElementType.MonsterTop) {
			if(d2.type==NeElementType.Coin || d2.type==NeElementType.Collectable || d2.type==NeElementType.Water || d2.type==NeElementType.Monster
					|| d2.type==NeElementType.MonsterLegs || d2.type==NeElementType.MonsterTop
					||  d2.type==NeElementType.MonsterProjectile 
					|| d2.type==NeElementType.MonsterProjectileTransparent 					
					|| d2.type==NeElementType.Collectable || d2.type==NeElementType.TransparentToCharacterAndMonsters 
					|| d2.type==NeElementType.WallAutomove) {
				contact.setEnabled(false);
				return true;
			}
			else if(d2.type!=NeElementType.CharacterProjectile && ((NeMonster)d1.actor).properties.contains(NeProperty.Transparent)) {
				contact.setEnabled(false);
				return true;
			}
			else if(d2.type==NeElementType.ActionItem) {
				return monsterEatsActionItem(contact,d1,d2);
			}
			else if(d2.type==NeElementType.Object) {
				//If either side is transparent, then set enabled false
				
				NeMonster m=(NeMonster) d1.actor;
	
				NeObject o=(NeObject) d2.actor;
				if(o.properties.contains(NeProperty.Transparent)) {
					contact.setEnabled(false);
				}
				if(m.properties.contains(NeProperty.Transparent)) {
					contact.setEnabled(false);
				}
				
				if(o.properties.contains(NeProperty.SemiTransparent)) {
					contact.setEnabled(false);
				}
				if(m.properties.contains(NeProperty.SemiTransparent)) {
					contact.setEnabled(false);
				}
				if(o.properties.contains(NeProperty.SwitchableByObjects)) {
					//Run object lie on that monster
					if(m.nucleus!=null && m.nucleus.body!=null) {
						m.nucleus.body.setSleepingAllowed(false);
					}
					o.lieOn(m);
				}
				
			}
		}
		
		// A leg sensor against a wall is enabled unless its monster is Transparent. This case
		// always ends handling.
		if(d1.isWall() && d2.type==NeElementType.MonsterLegs || d2.isWall() && d1.type==NeElementType.MonsterLegs) {//Monster legs
			//Disable contact for Legs sensor if the monster is transparent
			if(d1.type==NeElementType.MonsterLegs && ((NeMonster)d1.actor).properties.contains(NeProperty.Transparent)) {
				contact.setEnabled(false);
			}
			else if (d2.type==NeElementType.MonsterLegs && ((NeMonster)d2.actor).properties.contains(NeProperty.Transparent)) {
				contact.setEnabled(false);
			}
			
			else {
				contact.setEnabled(true);//MonsterLegsContact
			}
			
			return true;
		}
		//Object touching object
		else if(d1.type!=NeElementType.Coin && d1.type!=NeElementType.Collectable) {
			if(d2.type==NeElementType.Object && d2.actor instanceof NeObject) {
				NeObject o=(NeObject) d2.actor;
				if(o.properties.contains(NeProperty.Transparent)) {
					contact.setEnabled(false);
				}
				if(d1.actor instanceof NeObject) {
					NeObject other=(NeObject) d1.actor;
					if(other.properties.contains(NeProperty.Transparent)) {
						contact.setEnabled(false);
					}
					if(other.properties.contains(NeProperty.SemiTransparent)) {
						contact.setEnabled(false);
					}
					if(o.properties.contains(NeProperty.SemiTransparent)) {
						contact.setEnabled(false);
					}
					if(o.properties.contains(NeProperty.SwitchableByObjects)) {
						o.lieOn(other);
					}
					else if(other.properties.contains(NeProperty.SwitchableByObjects)) {
						other.lieOn(o);
					}
				}
			}
		}
		//Coin hitting wall tiles AND coin with coin
		else {
			//Coin collides with coin
			if(d1.type==NeElementType.Coin && d2.type==NeElementType.Coin) {
				contact.setEnabled(true);
				return true;
			}
			//Coin ignores projectiles of character
			if(d2.type==NeElementType.CharacterProjectile) {
				contact.setEnabled(false);
				return true;
			}
			
			// Coins collide only with types that count as walls for monsters. They never collide
			// with dynamic objects.
			if(!d2.type.isWallForMonster())  {
				contact.setEnabled(false);
				return true;
			}
			if(d2.type==NeElementType.Object && d2.actor instanceof NeObject) {
				NeObject object=(NeObject) d2.actor;
				if(object.nucleus!=null && object.nucleus.isDynamic()) {
					contact.setEnabled(false);
					return true;
				}
			}
		}
		
		
		//Corner case
		if(  (d1.type==NeElementType.Wall || d1.type==NeElementType.OneWayWall )  && d2.type==NeElementType.MonsterBarrier &&  d1.actor!=null && d1.actor instanceof NeActorPlus) {
			NeActorPlus m=(NeActorPlus) d1.actor;
			if(m.properties.contains(NeProperty.IgnoreMonsterWalls)) {
				contact.setEnabled(false);
				return true;
			}
		}
		
		
		if(d1.type==NeElementType.RunningAnimal) {
			if(  d2.type==NeElementType.Monster  || d2.type==NeElementType.MonsterLegs || d2.type==NeElementType.MonsterTop) {
				contact.setEnabled(false);//RunningAnimalSensor   
				return true;
			}
			else if(d2.type==NeElementType.MonsterBarrier) {
				// The barrier's onmouseover script runs on the running animal and the contact
				// stays enabled. When onmouseover is null, processing continues below.
				NeWall wall=(NeWall) d2.actor;
				if(wall.onmouseover!=null) {
					execute(d1.actor,wall.onmouseover);//RunningAnimalTouchesMonsterBarrier
					return true;
				}
			}
		}
		
		
		if(d1.type==NeElementType.MonsterProjectileTransparent) {
			contact.setEnabled(false);
			return true;
		}
		else if(d1.type==NeElementType.MonsterProjectile) {
			if(d2.type==NeElementType.CharacterProjectile) {
				//Delete both
				addToDo("removeProjectileFast", (MaImage)d1.actor);
				addToDo("removeProjectileFast", (MaImage)d2.actor);
				((NeProjectile)d1.actor).force=-1;
				((NeProjectile)d2.actor).force=-1;
				contact.setEnabled(false);
			}
			//Monster projectiles pass through these items/actors:
			if(   d2.type==NeElementType.Monster || d2.type==NeElementType.MonsterLegs ||  d2.type==NeElementType.MonsterTop
					|| d2.type==NeElementType.MonsterProjectile
					|| d2.type==NeElementType.Collectable || d2.type==NeElementType.OneWayWall || d2.type==NeElementType.Coin
					|| d2.type==NeElementType.ActionItem || d2.type==NeElementType.WallAutomove ) {
				
				contact.setEnabled(false);
				return true;
			}
			else {//Kill projectile at any other collision
				addToDo("removeProjectileFast", (MaImage)d1.actor);
				return true;
			}
		}
		//Player projectile
		else if(d1.type==NeElementType.CharacterProjectile) {
			if((d2.type==NeElementType.Coin || d2.type==NeElementType.Collectable)) {
				// Coins and collectables stop character projectiles only while they have a dynamic
				// body.
				NeActor coin=(NeActor) d2.actor;
				//If coin is not in physics-mode, ignore him
				if(coin.nucleus!=null && coin.nucleus.isDynamic()) {
					//Let the coin hit
				}
				else {
					contact.setEnabled(false);
					return true;
				}
			}
			else {
				
				
				if(d2.type==NeElementType.MonsterProjectile) {//Kill both projectiles
					addToDo("removeProjectileFast", (MaImage)d1.actor);
					addToDo("removeProjectileFast", (MaImage)d2.actor);
					((NeProjectile)d1.actor).force=-1;
					((NeProjectile)d2.actor).force=-1;
					contact.setEnabled(false);
				}
				
				else if(d2.type==NeElementType.Character|| d2.type==NeElementType.CharacterLegs || d2.type==NeElementType.CharacterTop
						|| d2.type==NeElementType.OneWayWall
						|| d2.type==NeElementType.CharacterProjectile || d2.type==NeElementType.MonsterBarrier || d2.type==NeElementType.Arrow || d2.type==NeElementType.ArrowDouble) {//Transparent with every other
					contact.setEnabled(false);
					return true;
					
				}
				else if(d2.type==NeElementType.Monster || d2.type==NeElementType.MonsterLegs || d2.type==NeElementType.MonsterTop) {
					// Removal is queued through addToDo, so force -1 marks the projectile as
					// spent. This stops a second hit from the same projectile before it is
					// removed.
					if(  ((NeProjectile)d1.actor).force>-1) {
						NeMonster monster=(NeMonster)d2.actor;
						// A HitResistant monster takes no damage. The projectile is simply
						// removed.
						if(monster.properties.contains(NeProperty.HitResistant)) {
							addToDo("removeProjectileFast", (MaImage)d1.actor);//CharacterProjectileOnResistant
							return true;
						}
						// d1.value is used as the owning character's index in elements.characters.
						monsterAttacked(monster, ((NeProjectile)d1.actor).force, d2.value,elements.characters.get(d1.value));
						addToDo("removeProjectile", (MaImage)d1.actor);
						((NeProjectile)d1.actor).force=-1;
					}
					
					return true;
				}
				else if(d2.type==NeElementType.Object) {
					if(((NeObject)d2.actor).properties.contains(NeProperty.Transparent)) {
						contact.setEnabled(false);
						return true;
					}
					((NeObject)d2.actor).hitBy((NeProjectile)d1.actor);
					if(((NeObject)d2.actor).properties.contains(NeProperty.SemiTransparent)) {
						contact.setEnabled(false);
						return true;
					}
					
					
					addToDo("removeProjectile", (MaImage)d1.actor);
					((NeProjectile)d1.actor).force=-1;//CharacterProjectileOnObject
					return true;
				}
				else if(d2.type==NeElementType.Block) {
					
					NeBlock block=((NeBlock)d2.actor);
					// Hitable block types are pricked and consume the projectile. Touchable ones
					// let it pass, and any other block removes it.
					if(block.blocktype==NeBlockType.Hitable || block.blocktype==NeBlockType.HitableTransparent || block.blocktype==NeBlockType.JumpOnHitable || block.blocktype==NeBlockType.DownHeadHitable) {
						blockPrick(((NeBlock)d2.actor));
						addToDo("removeProjectile", (MaImage)d1.actor);
						((NeProjectile)d1.actor).force=-1;
					}
					else if(block.blocktype==NeBlockType.Touchable||block.blocktype==NeBlockType.TouchableTransparentTimerLong||
							block.blocktype==NeBlockType.TouchableTransparentTimerMedium||block.blocktype==NeBlockType.TouchableTransparentTimerShort) {//Touchable blocks and transparent
						contact.setEnabled(false);
					}
					else {
						addToDo("removeProjectileFast", (MaImage)d1.actor);
					}
					return true;
				}
				else if(d2.isWallForProjectile()) {
					addToDo("removeProjectileSlow", (MaImage)d1.actor);//CharacterProjectileOnWallForProjectile
					return true;
				}
				//All other cases - shall be destroyed
				else {
					addToDo("removeProjectileFast", (MaImage)d1.actor);//CharacterProjectileDefaultForAll
					return true;
				}
			}
		}

		// False means no rule here handled the contact.
		return false;
	}
	
		
	
	/**
	 * Stats change only when monster.attacked returns true. Any hit that attacked() accepts
	 * returns true and sets monsterkilled, whatever the resulting health.
	 */
	public boolean monsterAttacked(NeMonster monster,float force,int type,NeCharacter c) {//Check monster.attacked(force,type) if true : then change stats: bubble,kills
		boolean attacked=monster.attacked(force,type);
		
		if(attacked) {
			
			elements.stats.monsterkilled=true;
			//1. Bubbles
			if(monster.health==-1000) {
				playSound(NeSoundType.BubbleCreate,monster.getName());
				elements.stats.bubbles++;
				addToDo("addBubble",monster);
				
				addToDo("collectMonsterStars", c);
			}
			//2. Kills
			else if(monster.health==-2147483648) {
				elements.stats.kills++;
				playSound(NeSoundType.BubblePop,monster.getName());
				addToDo("removeMonster",monster);
				addToDo("collectMonsterStars", c);
			}
			return true;
		}
		return false;
	}
	
}
