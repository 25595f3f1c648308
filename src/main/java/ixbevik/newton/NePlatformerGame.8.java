package ixbevik.newton;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import ixbevik.lib.MaImage;
import ixbevik.lib.simple.Msi;
import ixbevik.libese.Mel;

/**
 * Routes Box2D contact events to character and monster handlers, which keep per-sensor touch
 * counters and water and sand counters on the actor data.
 */
public abstract class NePlatformerGame extends Msi implements NeIActorReaction {
	
	public void characterContactBegins(NeElementData character, Fixture f, NeElementData data) {
		if (data.type==NeElementType.Object) {
			if (character.actor instanceof NeCharacter) {
				NeCharacter ch=(NeCharacter)character.actor;
				if (ch.idata!=null) {
					NeObject o=(NeObject)data.actor;
					NeCharacter car=(NeCharacter)character.actor;
					o.comeInContact(car);

				}
			}
		}
		else if (data.type==NeElementType.ActionBarrier) {
			if (data.actor instanceof NeWall) {
				NeWall wall=(NeWall)data.actor;
				if (wall.onmouseover!=null) {
					execute(wall,wall.onmouseover);
				}
				return;
			}
			else if (data.actor instanceof NeObject) {
				NeObject wall=(NeObject)data.actor;
				if (wall.variables.containsKey("ontouch")) execute(wall,(String)wall.variables.get("ontouch"));
				return;
			}
			return;
		}

		if (data.type==NeElementType.Water) {
			if (character.actor instanceof NeActor) {
				NeActor ch=(NeActor)character.actor;
				if (ch.idata!=null) {

					if (ch.nucleus instanceof NeNucleusWheeled) {
						NeNucleusWheeled wheel=(NeNucleusWheeled)ch.nucleus;
						// wheeled characters count the water only through their first left sensor
						if (f==wheel.left1) {
							// inWater counts overlapping water areas, so leaving one of two areas
							// keeps the character swimming. A wheeled character counts only
							// through left1, so each area adds 1 however many of its fixtures
							// overlap it.
							ch.idata.inWater++;
							ch.actionSwims();
							playSound(NeSoundType.WaterStart,ch);
						}
					}
					else {
						ch.idata.inWater++;
						ch.actionSwims();
						playSound(NeSoundType.WaterStart,ch);
					}

				}
			}
			return;
		}
		else if (data.type==NeElementType.QuickSand) {
			if (character.actor instanceof NeActor) {
				NeActor ch=(NeActor)character.actor;
				if (ch.idata!=null) {

					if
						(ch.nucleus instanceof NeNucleusWheeled)
					{
						NeNucleusWheeled wheel=(NeNucleusWheeled)ch.nucleus;
						if (f==wheel.left1) {
							ch.idata.inQuickSand++;
							ch.actionSwims();
							playSound(NeSoundType.SandStart,ch);
						}
					}
					else
					{
						ch.idata.inQuickSand++;
						ch.actionSwims();
						playSound(NeSoundType.SandStart,ch);
					}

				}
			}
			return;
		}
		if (character.actor instanceof NeActor) {
			NeActor ch=(NeActor)character.actor;
			if (ch.nucleus instanceof NeNucleusWheeled) {
				NeNucleusWheeled wheel=(NeNucleusWheeled)ch.nucleus;
				// Each increment here has a decrement in characterContactEnds under the same
				// conditions, including the value -1 exclusion, so the counters return to zero
				// once every contact has ended.
				if (f==wheel.left1 && data.type.isSlideWall() && data.value!=-1) {
					wheel.leftTouching1++;
				}
				else
				if (f==wheel.right1 && data.type.isSlideWall() && data.value!=-1) {
					wheel.rightTouching1++;
				}
				if (f==wheel.left2 && data.type.isSlideWall() && data.value!=-1) {
					wheel.leftTouching2++;
				}
				else
				if (f==wheel.right2 && data.type.isSlideWall() && data.value!=-1) {
					wheel.rightTouching2++;
				}
				if (f==wheel.left3 && data.type.isWallForLegsAndAutomove()) {
					wheel.leftTouching3++;
				}
				else
				if (f==wheel.right3 && data.type.isWallForLegsAndAutomove()) {
					wheel.rightTouching3++;
				}
				// A side counts as touching only while sensors 1 and 2 both touch a slide wall.
				// The hit sound plays only when the flag changes from false to true.
				if (wheel.leftTouching1>0 && wheel.leftTouching2>0) {
					if (wheel.leftTouching==false) {
						playSound(NeSoundType.CharacterHitsWall,ch);
					}
					wheel.leftTouching=true;
				}
				else wheel.leftTouching=false;

				if (wheel.rightTouching1>0 && wheel.rightTouching2>0) {
					if (wheel.rightTouching==false) {
						playSound(NeSoundType.CharacterHitsWall,ch);
					}
					wheel.rightTouching=true;
				}
				else wheel.rightTouching=false;

			}
			if (data.type==NeElementType.PlaceHidden) {
				NePlace place=(NePlace)data.actor;
				// Guards the get(0) below. The sound plays only if the first element's alpha is
				// exactly 1 after hideElements.
				if (place.elements.size==0) return;
				place.hideElements();
				if (place.elements.get(0).getColor().a==1) {
					playSound(NeSoundType.ShowHiddenPassage,place);
				}

			}
		}
	}
	public void characterContactEnds(NeElementData character, Fixture f, NeElementData data) {
		if (data.type==NeElementType.ActionBarrier) {
			if (data.actor instanceof NeWall) {
				NeWall wall=(NeWall)data.actor;
				if (wall.onmouseout!=null) {
					execute(wall,wall.onmouseout);
				}
				return;
			}
		}
		else if (data.type==NeElementType.Water) {
			if (character.actor instanceof NeActor) {
				NeActor ch=(NeActor)character.actor;
				if (ch.nucleus instanceof NeNucleusWheeled) {
					NeNucleusWheeled wheel=(NeNucleusWheeled)ch.nucleus;
					if (f==wheel.left1) {
						ch.idata.inWater--;
						ch.actionSwims();
					}
				}
				else {
						ch.idata.inWater--;
						ch.actionSwims();
				}
				// The small jump is queued once the count reaches zero or less, meaning the
				// character has left the last water area.
				if (ch.idata.inWater<=0)
					addToDo("character:smalljump",ch);
			}
		}
		else if (data.type==NeElementType.QuickSand) {
			if (character.actor instanceof NeActor) {
				NeActor ch=(NeActor)character.actor;
				if (ch.idata!=null) {
					if (ch.nucleus instanceof NeNucleusWheeled) {
						NeNucleusWheeled wheel=(NeNucleusWheeled)ch.nucleus;
						if (f==wheel.left1) {
							ch.idata.inQuickSand--;
							ch.actionSwims();
						}
					}
					else {
						ch.idata.inQuickSand--;
						ch.actionSwims();
					}
				}
				if (ch.idata.inQuickSand<=0)
					addToDo("character:smalljump",ch);
			}
		}
		else if (character.actor instanceof NeActor) {
			NeActor ch=(NeActor)character.actor;
			if (ch.nucleus instanceof NeNucleusWheeled) {
				NeNucleusWheeled wheel=(NeNucleusWheeled)ch.nucleus;
				if (f==wheel.left1 && data.type.isSlideWall() && data.value!=-1) {
					wheel.leftTouching1--;
				}
				else
				if (f==wheel.right1 && data.type.isSlideWall() && data.value!=-1) {
					wheel.rightTouching1--;
				}

				if (f==wheel.left2 && data.type.isSlideWall() && data.value!=-1)
					wheel.leftTouching2--;
				else
				if (f==wheel.right2 && data.type.isSlideWall() && data.value!=-1)
					wheel.rightTouching2--;

				if (f==wheel.left3 && data.type.isWallForLegsAndAutomove())
					wheel.leftTouching3--;
				else
				if (f==wheel.right3 && data.type.isWallForLegsAndAutomove())
					wheel.rightTouching3--;

				if (wheel.leftTouching1>0 && wheel.leftTouching2>0) {
					wheel.leftTouching=true;
				}
				else wheel.leftTouching=false;

				if (wheel.rightTouching1>0 && wheel.rightTouching2>0) {
					wheel.rightTouching=true;
				}
				else wheel.rightTouching=false;

			}
			if (data.type==NeElementType.PlaceHidden) {
				NePlace place=(NePlace)data.actor;
				if (place.elements.size==0) return;
				place.showElements();
			}
		}
	}

	
	public void monsterContactBegins(NeElementData character, Fixture f, NeElementData data) {
		if (character.actor instanceof NeActor) {
			NeActor ch=(NeActor)character.actor;
			if (ch.nucleus instanceof NeNucleusWheeled) {
				NeNucleusWheeled wheel=(NeNucleusWheeled)ch.nucleus;
				if (f==wheel.left1 && data.isWallForMonster()) {
					wheel.leftTouching1++;
				}
				else
				if (f==wheel.right1 && data.isWallForMonster()) {
					wheel.rightTouching1++;
				}
				
				if (f==wheel.left2 && data.type.isWallForMonster()) {
					wheel.leftTouching2++;
				}
				else
				if (f==wheel.right2 && data.isWallForMonster()) {
					wheel.rightTouching2++;
				}
				
				if (wheel.leftTouching1>0 && wheel.leftTouching2>0) {
					wheel.leftTouching=true;
				}
				else wheel.leftTouching=false;

				if (wheel.rightTouching1>0 && wheel.rightTouching2>0) {
					wheel.rightTouching=true;
				}
				else wheel.rightTouching=false;

			}
		}
	}
	public void monsterContactEnds(NeElementData character, Fixture f, NeElementData data) {
		if (character.actor instanceof NeActor) {
			NeActor ch=(NeActor)character.actor;
			if (ch.nucleus instanceof NeNucleusWheeled) {
				NeNucleusWheeled wheel=(NeNucleusWheeled)ch.nucleus;
				if (f==wheel.left1 && data.isWallForMonster()) {
					wheel.leftTouching1--;
				}
				else
				if (f==wheel.right1 && data.isWallForMonster()) {
					wheel.rightTouching1--;
				}
				

				if (f==wheel.left2 && data.isWallForMonster())
					wheel.leftTouching2--;
				else
				if (f==wheel.right2 && data.isWallForMonster())
					wheel.rightTouching2--;
				

				if (wheel.leftTouching1>0 && wheel.leftTouching2>0) {
					wheel.leftTouching=true;
				}
				else wheel.leftTouching=false;

				if (wheel.rightTouching1>0 && wheel.rightTouching2>0) {
					wheel.rightTouching=true;
				}
				else wheel.rightTouching=false;

			}
		}
	}
		
	/**
	 * called when two objects stop touching.
	 * Contacts with transparent elements are disabled; otherwise the character and monster handlers are notified.
	 */
	@Override
	public void newtonContactEnd (Contact contact) {
		Fixture f1=contact.getFixtureA();
		Fixture f2=contact.getFixtureB();
		if (f1==null) return;
		if (f2==null) return;
		Body a1=contact.getFixtureA().getBody();
		Body a2=contact.getFixtureB().getBody();
		if (a1==null) return;
		if (a2==null) return;

		NeElementData d1=((NeElementData)a1.getUserData());
		NeElementData d2=((NeElementData)a2.getUserData());
		if (d1==null) return;
		if (d2==null) return;

		// Contacts with a Transparent element return before any handler runs, so no counter
		// changes on their end.
		if (d1.type==NeElementType.Transparent || d2.type==NeElementType.Transparent) {
			contact.setEnabled(false);
			return;
		}
		// The handler receives the character's own fixture, which the sensor comparisons need. The
		// monster check is separate, so a character touching a monster reaches both handlers.
		if (d1.type==NeElementType.Character) characterContactEnds(d1,f1,d2);
		else
		if (d2.type==NeElementType.Character) characterContactEnds(d2,f2,d1);

		if (d1.type==NeElementType.Monster) monsterContactEnds(d1,f1,d2);
		else
		if (d2.type==NeElementType.Monster) monsterContactEnds(d2,f2,d1);
	}

	
	/**
	 * handles a collision between a character (d1) and another element (d2)
	 */
	public void characterCollision(Contact contact, NeElementData d1, NeElementData d2, Fixture f1, Fixture f2, Manifold manifold) {

		// Characters and character legs never collide with a character.
		if (d2.type==NeElementType.Character || d2.type==NeElementType.CharacterLegs) {contact.setEnabled(false);return;}
		if (d2.type==NeElementType.ActionItem) {
			if (d2.actor instanceof NeWall) {
				NeWall wall=(NeWall)d2.actor;
				if (wall.onmouseover!=null)     {
					execute(wall,wall.onmouseover);
				}
			}
			else if (d2.actor instanceof NeObject) {
				NeObject wall=(NeObject)d2.actor;
				if (wall.variables.containsKey("ontouch")) {
					execute(wall, (String)wall.variables.get("ontouch"));
				}
			}
			contact.setEnabled(false);
		}
		else if (d2.type==NeElementType.CharacterLegs && d1.value==d2.value) {contact.setEnabled(false);;return;}
		else if (d2.type==NeElementType.CharacterProjectile && d1.value!=d2.value) {
			contact.setEnabled(true);
			addToDo("removeProjectileFast", (MaImage)d2.actor);
			NeCharacter character2=(NeCharacter)d1.actor;
			NeActor a2=(NeActor)d2.actor;
			// The removal is already queued, so only the push is skipped when a nucleus is
			// missing.
			if (character2.nucleus==null || a2.nucleus==null) return;
			// the projectile pushes the character along its own velocity
			character2.nucleus.body.setLinearVelocity(character2.nucleus.body.getLinearVelocity().x + 5*a2.nucleus.body.getLinearVelocity().x , character2.nucleus.body.getLinearVelocity().y + 5*a2.nucleus.body.getLinearVelocity().y );
			return;
		}
		else if (d2.type==NeElementType.OneWayWall || d2.type==NeElementType.CharacterProjectile || d2.type==NeElementType.TransparentToCharacter || d2.type==NeElementType.TransparentToCharacterAndMonsters) {contact.setEnabled(false);;return;}
		else if (d2.type==NeElementType.BlockLegs) {characterCollisionHeadBlock(contact,  d1, d2);return;}
		else if (d2.type==NeElementType.Block) {characterCollisionBlock((NeCharacter) d1.actor,contact,  d1, d2);return;}
		else if (d2.type==NeElementType.MonsterBarrier || d2.type==NeElementType.Arrow || d2.type==NeElementType.ArrowDouble) {contact.setEnabled(false);return;}
		NeCharacter character=(NeCharacter) d1.actor;
		characterCommonCollision(character, contact, d1, d2, f1, f2, manifold);
	}
	
	/**
	 * handles a character touching a block: an attacking character pricks hitable blocks,
	 * touchable blocks are pricked on any touch, and transparent blocks let the character through
	 */
	public void characterCollisionBlock(NeCharacter character, Contact contact, NeElementData d1, NeElementData d2) {
		NeBlock block=(NeBlock)d2.actor;
		if (block.pricked==0 && character!=null && character.idata!=null && character.idata.attacking>0) //punching!
			if (block.blocktype==NeBlockType.DownHeadHitable || block.blocktype==NeBlockType.Hitable || block.blocktype==NeBlockType.HitableTransparent) {
				addToDo("character:attack", character);
				blockPrick(block);
			}
		
		if (block.blocktype==NeBlockType.Touchable ||
			block.blocktype==NeBlockType.TouchableTransparent ||
			block.blocktype==NeBlockType.TouchableTransparentTimerShort ||
			block.blocktype==NeBlockType.TouchableTransparentTimerMedium ||
			block.blocktype==NeBlockType.TouchableTransparentTimerLong
			) {
			blockPrick(block);
		}
		// The contact is disabled after the prick checks, so a transparent block still registers
		// the touch but lets the character pass.
		if (block.blocktype.isTransparent()) {
			contact.setEnabled(false);
			return;
		}
	}
	
	public void characterCollisionHeadBlock(Contact contact, NeElementData d1, NeElementData d2) {
		NeBlock block=(NeBlock)d2.actor;
		if (block.blocktype==NeBlockType.DownHead || block.blocktype==NeBlockType.DownHeadHitable) {
			contact.setEnabled(false);
			NeCharacter character=(NeCharacter) d1.actor;
			// only a character moving upwards hits the block from below
			if (character.nucleus.body.getLinearVelocity().y<0.5f)
				return;
			blockPrick(block);
		}

	}
	
	/**
	 * pricked works as a cooldown. Any call while it is above 0 is ignored, so a block is queued
	 * for pricking at most once per cooldown.
	 */
	public void blockPrick(NeBlock block) {
		if (block.pricked > 0) return;
		addToDo("block:prick",block);
		block.pricked=30;
	}
	
	public void initAnim(NeActorPlus a) {
		if (a.variables.getString("anim:name","").equals("leaf")) {
			int count=a.variables.getInt("anim:count",0);
			int wi=a.variables.getInt("anim:wi",0);
			int he=a.variables.getInt("anim:he",0);
			int s=0;
			// The sum is truncated only after the two divisions are added. For a 250 by 120 actor
			// with anim:count 3, s is (int)3.7, which is 3, and count becomes 10. An anim:count of
			// 0 still gives one leaf.
			s=s+(int)(a.getWidth()/100+a.getHeight()/100);
			count=s*count+1;
			Vector2 xy=new Vector2();
			for (int i=0;i<count;i++) {
				// Leaves start at a random x on the actor's top edge (local y 0), converted to
				// parent coordinates.
				xy.set(Mel.rand(0,(int)a.getWidth()),0);
				a.localToParentCoordinates(xy);
				MaImage drop=addImage(new MaImage(),"leaf"+Mel.rand(1,4),xy.x,xy.y,0,wi,he);
				drop.setRotation(Mel.rand(0,360));
				int speed=Mel.rand(100,200);
				// With count 10, leaves 6 to 9 are the small back leaves. addActorAt(0) draws them
				// behind everything else in grLevel.
				if (i>count/2) {
					speed=Mel.rand(50,100);
					drop.setScaleX(0.5f);
					drop.setScaleY(0.5f);
					grLevel.addActorAt(0,drop);
				}
				else grLevel.addActor(drop);
				xy.set(Mel.rand(0,(int)a.getWidth()),(int)a.getHeight());
				a.localToParentCoordinates(xy);
				// moveTo takes a duration in seconds, so speed is a time. The back leaves, with 50
				// to 100, move faster than the front ones, with 100 to 200. drop.getX and getY are
				// read here, before any action runs, so the zero-time move jumps back to the start
				// point.
				drop.addAction(Actions.forever(Actions.sequence(Actions.moveTo(xy.x,xy.y,speed),Actions.moveTo(drop.getX(),drop.getY(),0))));
				// Advances each leaf by a random time so the leaves start spread along their paths
				// instead of all at the top.
				drop.act(Mel.rand(0,speed-1));
			}
		}
	}
}
