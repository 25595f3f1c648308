package ixbevik.newton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import ixbevik.lib.MaImage;
import ixbevik.lib.simple.Msi;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;
import ixbevik.libese.Mel;

public abstract class NePlatformerGame extends Msi implements NeIActorReaction{
	public static NeSettings settings = new NeSettings();
	
	public NePlatformerElements elements;
	
	abstract public void setup();
	abstract public void finishedLoading();
	abstract public void setupCharacter(String name,NeCharacter character,int player);
	abstract public void setCharacterProjectile(String name,NeCharacter who);	
	
	public int multiplayer;
	
	@Override
	public void drawBackground() {
		
	}

	@Override
	public void drawForeground() {}
	
	public void characterCollisionLegs(Contact contact,NeElementData d1,NeElementData d2,Fixture f1,Fixture f2,Manifold m){
		NeCharacter ch;
		
		if(NeSettings.version>=2 && d2.type==NeElementType.Object){
			ch=(NeCharacter) d1.actor;
			if(ch.idata!=null){
				if(d1.canStandOn(d2, contact)){
					if(d2.type==NeElementType.Object && d2.actor instanceof NeObject && ch.nucleus!=null && ch.nucleus.body!=null && ch.idata!=null){
						if (ch.idata.touchedEarth<0 && ch.idata.jumps==1000){ // jumps==lots
							// jumped on it
							((NeObject) d2.actor).jumpOn(ch);
						} else {
							// just stepped on it?
							((NeObject) d2.actor).standOn(ch);
						}
						if (((NeObject)d2.actor).properties.contains(NeProperty.SemiTransparent)){
							// don't fall onto it!
							contact.setEnabled(false);
						}
					}
				} else {
					// end of stepping on object
					if (((NeObject)d2.actor).properties.contains(NeProperty.SemiTransparent)){
						// don't fall onto it!
						contact.setEnabled(false);
					}
				}				
			}
		}
		
		if(d2.type==NeElementType.Character && d1.value!=d2.value){
			if(d2.actor instanceof NeActor){
				ch=(NeCharacter) d1.actor;
				NeActor g=(NeActor) d2.actor;
				if(g.nucleus!=null&&g.nucleus.body!=null&&(ch.nucleus.body.getLinearVelocity().y>g.nucleus.body.getLinearVelocity().y || ch.getY()<g.getY()+g.getHeight()-10)){
					// he is under me or going down and I'm higher?
					contact.setEnabled(false);
				} else {
					// other character is below me - jumped or stepped?
					ch.idata.isTouchingEarth=true;
					if (ch.idata.touchedEarth<-5){
						playSound(NeSoundType.CharacterLands, ch);
					}
					
				}
			} else {
				 contact.setEnabled(false);
			}
		} else
		if(d2.type==NeElementType.Character || d2.type==NeElementType.CharacterLegs){
			contact.setEnabled(false);
		} else 
		if(d2.type==NeElementType.ActionItem){
			if(d2.actor instanceof NeWall){
				NeWall wl=(NeWall) d2.actor;
				if (wl.onmouseover!=null){
					execute(wl, wl.onmouseover);
				}
				contact.setEnabled(false);					
			}	
		} else 
		if(d2.type==NeElementType.Character && d1.value==d2.value){
			contact.setEnabled(false);
		} else if(d2.type==NeElementType.MonsterBarrier || d2.type==NeElementType.Arrow || d2.type==NeElementType.ArrowDouble || d2.type==NeElementType.TransparentToCharacter || d2.type==NeElementType.TransparentToCharacterAndMonsters){
			// monster barrier
			contact.setEnabled(false);
		} else {
			// collision with something char can stand on
			ch=(NeCharacter) d1.actor;
			if(ch.idata!=null){
				if(d2.type==NeElementType.FlyingCarpet){
					// flying carpet - just attach to it
					ch.idata.isTouchingEarth=true;					
					NeObject car=(NeObject)d2.actor;
					if(ch.attachedTo==null){
						ch.attachedTo=car;
						addToDo("character:justFlyingCarpet", ch);
					}
					// Returns before the dropping-down and one-way checks, so the carpet always
					// carries the character.
					return;
				} else
				if(d2.type==NeElementType.RunningAnimal){
					// Attach only with no joint, a zero joint counter and no flight. An animal
					// that is not Attachable keeps the contact enabled but skips the common
					// collision handling.
					if(ch.joint==null && ch.jointCounter==0 && ch.idata.inFlight<=0){
						// animal - can attach to
						NeMonster feet=(NeMonster)d2.actor;
						if (feet.properties.contains(NeProperty.Attachable)){
							ch.attachedTo=feet;
							addToDo("character:justAttached", ch);
							if(ch.idata!=null){
								ch.idata.jumps=0;
								ch.idata.jumpsCount=0;
								ch.idata.touchedEarth=0;
							}
							action(ch, "attached:runningAnimal");
						}
						return;
					} else {
						//might collide, but cannot attach now, disable
						contact.setEnabled(false);
						return;
					}
				}
				if(d1.canStandOn(d2, contact)){
					// can jump now
					ch.idata.isTouchingEarth=true;		
					if (ch.idata.touchedEarth<-5){
						playSound(NeSoundType.CharacterLands, ch);
					}					
					// if its a block, and JumpOn, prick it
					if(d2.type==NeElementType.Block && d2.actor instanceof NeBlock && ch.nucleus!=null && ch.nucleus.body!=null && ch.idata!=null){						
						// A block is pricked only on a landing from a jump (jumps==1000), a
						// drop-down, or a falling drop-down-as-hit.
						if (ch.idata.touchedEarth<0 && (ch.idata.jumps==1000 || ch.idata.droppingDown>0 || (ch.idata.dropDownAsHit && ch.nucleus.body.getLinearVelocity().y<0))){ // jumps==lots
							NeBlock b=(NeBlock) d2.actor;						
							if (b.blocktype==NeBlockType.JumpOn || b.blocktype==NeBlockType.JumpOnHitable){
								// button block, hit!
								blockPrick((NeBlock) d2.actor);
								addToDo("character:jump",ch);
							}
						}
					}
				}
			}

			// while dropping down, pass through
			if (ch.idata.droppingDown>0){
				contact.setEnabled(false);
			}	
			
			// A one-way wall is passed only while moving up. A wall with a body must also be
			// slower than the character. Landing from above goes through the common collision.
			if (d2.type==NeElementType.OneWayWall && ch.nucleus.body.getLinearVelocity().y>0){
				if(d2.actor instanceof NeActor){
					NeActor g=(NeActor) d2.actor;
					if(g.nucleus!=null&&g.nucleus.body!=null && ch.nucleus.body.getLinearVelocity().y>g.nucleus.body.getLinearVelocity().y){
						// going up faster than the wall - pass through
						contact.setEnabled(false);
					}
				} else {
					contact.setEnabled(false);
				}
			} else {
				characterCommonCollision(ch, contact, d1, d2, f1, f2, m);
			}
		}
	}
	

	public NeProjectile createProjectile(String name,MaImage who,float size,float bodySize,float speedX,float speedY,float life,NeElementType type,float stopAfter,float higher,float righter,boolean constantAngle,float imageScale,int value,int delay){
		NeProjectile pr=new NeProjectile();
		pr.constantAngle=constantAngle;
		pr.region=getRegion(name);
		float dir=1f;
		// Facing right, dir is 1 and the body sits size/2 ahead; facing left, dir becomes -1 and
		// the shift drops to 0. With size 40 that is 20 versus 0.
		float shift=(1f+dir)*size/4f;
		
		if(who instanceof NeActor){
			NeActor ca=(NeActor) who;
			if(ca.animated!=null && ca.animated.skeleton.getFlipX()){
				dir*=-1f;
				shift=(1f+dir)*size/4f;
			}
			if (ca.nucleus instanceof NeNucleusWheeled){
				NeNucleusWheeled n=(NeNucleusWheeled) ca.nucleus;
				if(ca.idata!=null && ca.idata.inFlight>0){
					if (!ca.animated.skeleton.getFlipX()){
						// While in flight, dir is ±2.5, which also makes speedX 2.5 times faster.
						// With size 40 the shift is 35 to the right or -15 to the left.
						dir=2.5f;
					} else {
						dir=-2.5f;
					}
					shift=(1f+dir)*size/4f;
				}
				if(ca.idata!=null && n.body!=null && ca.idata.inFlight==0){
					// character or animal movement?					
					if(n.body.getLinearVelocity().x>1f){
						shift+=40;
					} else
					if(n.body.getLinearVelocity().x<-1f){
						shift-=40;
					}							
				}		
				
			}
			// With no horizontal speed, the projectile spawns centred, whatever the facing.
			if(speedX==0){
				shift=0f;
			}
			
			float x=ca.positionX()+righter;
			float y=ca.positionY()+higher;
			float h=pr.region.getRegionHeight();		
			// Height keeps the region's aspect ratio. A 64x32 region at size 40 gets height 20.
			pr.set(x, y, size, size/pr.region.getRegionWidth()*h,0f);		
			pr.nucleus=elements.world.createCircleNucleus(pr.positionX()+shift, pr.positionY()+size/2f, bodySize/2f);			
			pr.updatePosition();
		} else {
			if(pr.fx){
				dir*=-1f;
			}
			float x=who.getX()+righter;
			float y=who.getY()+higher;
			float h=pr.region.getRegionHeight();			
			pr.set(x, y, size, size/pr.region.getRegionWidth()*h,0f);	
			
			pr.nucleus=elements.world.createCircleNucleus(pr.getX(), pr.getY(), bodySize/2);			
		}		
		
		pr.nucleus.body.setUserData(new NeElementData(type, value, pr));
		pr.nucleus.body.setType(BodyDef.BodyType.DynamicBody);
		pr.nucleus.body.setGravityScale(0f);
		pr.setOriginCenter();
		if(constantAngle && dir<0){
			pr.fx=true;
		}
		if(constantAngle){
			// no rotation
			pr.nucleus.body.setFixedRotation(true);
			pr.nucleus.body.setTransform(pr.nucleus.body.getPosition().x,pr.nucleus.body.getPosition().y,0);
		}
		
		// The body moves for stopAfter, holds still for life-stopAfter+10, then is removed. The
		// scale and alpha sequences below share the same delay and the same closing
		// life-stopAfter+10 fade.
		pr.addAction(Actions.sequence(Actions.delay(delay),NeActions.kinematicMove(dir*speedX, speedY, stopAfter),NeActions.kinematicMove(0, 0, life-stopAfter+10),NeActions.removeBody()));
		pr.addAction(Actions.sequence(Actions.scaleTo(0,0,0),Actions.delay(delay),Actions.scaleTo(1,1,8,Interpolation.bounceOut),Actions.scaleTo(1*imageScale,1*imageScale,8),
				Actions.scaleTo(1*imageScale,1*imageScale,stopAfter-8,Interpolation.bounceOut),Actions.scaleTo(0,0,life-stopAfter+10,Interpolation.bounceOut)));
		pr.addAction(Actions.sequence(Actions.alpha(0,0),Actions.delay(delay),Actions.alpha(1,8,Interpolation.bounceOut),
				Actions.alpha(1,stopAfter,Interpolation.bounceOut),Actions.alpha(0,life-stopAfter+10,Interpolation.bounceOut)));
		
		// Runs the zero-length scaleTo and alpha steps now, so the first drawn frame is already
		// invisible during the delay.
		pr.act(0);
		return pr;
	}

	public void reviewClose(){
		openScreen(round);
	}
	
	public void reviewAsk(){
		Preferences p=Gdx.app.getPreferences(App.prefix+"pref");
		int runs=p.getInteger("runs",0);
		p.putInteger("runs", runs+1);
		long firstRun=p.getLong("firstRun", 0);
		if (firstRun==0){
			p.putLong("firstRun", Mel.getUnixtime());
		} else {
			// runs is the count before this call, so the prompt can appear from the fifth call on,
			// once 2*24*60*60 = 172800 units of Mel.getUnixtime have passed since the first call.
			if (Mel.getUnixtime()-firstRun>2*24*60*60 && runs>3){
				boolean dar=p.getBoolean("dontaskforreview",false);
				// TV and desktop never show the prompt, whatever the stored flag says.
				if (App.subsystem==MaSystem.TV || App.subsystem==MaSystem.Desktop){ dar=true; }
				if (dar==false){
					loadScreen("interface/pleasereview",groups.get(0));
					App.playSound("pleasereview.ogg",1f);
				}
			}
		}
		// Flushes every time so the run count and first-run time persist even when no prompt is
		// shown.
		p.flush();
	}
	
	public NeCoin addCoin(String name,float xx,float yy,float deg,float w,float h){
		NeCoin c=(NeCoin)this.addImage(new NeCoin(), name, xx, yy, deg, w, h);
		c.followPhysics=false;		
		// The rotator is a thin strip, 10% of the coin's width and 80% of its height, centred
		// horizontally and lifted by 10% of the height.
		c.rotator=this.addImage(new MaImage(), settings.coinElements.get(NeCoinType.Rotator), xx+w/2-0.1f*w/2, yy+0.2f*h/2, deg+90, w*0.1f, h*0.8f);
		
		// determine coin type
		
		if (name.equals(settings.coinElements.get(NeCoinType.Normal))){
			c.cointype=NeCoinType.Normal;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Flying))){
			c.cointype=NeCoinType.Flying;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Timed))){
			c.cointype=NeCoinType.Timed;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.King))){
			c.cointype=NeCoinType.King;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Queen))){
			c.cointype=NeCoinType.Queen;
		} else 
		if (name.equals(settings.coinElements.get(NeCoinType.Doubler))){
			c.cointype=NeCoinType.Doubler;
		} else 
		if (name.equals(settings.coinElements.get(NeCoinType.Tenner))){
			c.cointype=NeCoinType.Tenner;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem1))){
			c.cointype=NeCoinType.Gem1;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem2))){
			c.cointype=NeCoinType.Gem2;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem3))){
			c.cointype=NeCoinType.Gem3;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem4))){
			c.cointype=NeCoinType.Gem4;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem5))){
			c.cointype=NeCoinType.Gem5;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem6))){
			c.cointype=NeCoinType.Gem6;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem7))){
			c.cointype=NeCoinType.Gem7;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem8))){
			c.cointype=NeCoinType.Gem8;
		} else
		if (name.equals(settings.coinElements.get(NeCoinType.Gem9))){
			c.cointype=NeCoinType.Gem9;
		}
	
		// finish creation
		c.create(elements.world,settings.coinPhysScale);
		c.animate();

		// The rotator is added first, so the coin draws over it.
		grLevel.addActor(c.rotator);
		grLevel.addActor(c);
		
		elements.coins.add(c);
		return c;
	}
	
	public MaImage addMultiple(NeObject m,NeSetAdditionalImage imdata,float xx,float yy,float deg,float width){
		TextureRegion r=getRegion(imdata.imageToLoad);
		MaImage im=null;
		// With no region, nothing is added and null is returned.
		if (r!=null){
			float wi=width*imdata.scale;
			float he=r.getRegionHeight()*(imdata.scale*width/r.getRegionWidth());
			// imdata.x and imdata.y are percentages of the object's size. x=50 on a 200-wide
			// object shifts the image by 100.
			im=this.addImage(new MaImage(), imdata.imageToLoad, xx+imdata.x*m.getWidth()/100,yy+imdata.y*m.getHeight()/100, deg,wi,he);	
			m.images.add(im);
			m.shiftx.add(imdata.x);
			m.shifty.add(imdata.y);
			m.positionAccordingly=true;
		}
		
		return im;
	}

	public NeCharacter getRandomCharacter() {
		// With one player or fewer, this always returns the first character, so at least one must
		// exist.
		if (multiplayer>1){
			return(NeCharacter)elements.characters.get(Mel.rand(0, multiplayer-1));
		} else {
			return(NeCharacter)elements.characters.get(0);
		}
	}
	
}
