package ixbevik.brik;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.Iterator;
import ixbevik.lib.MaActions;
import ixbevik.lib.MaAskDialogInterface;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.libese.Mel;

public class BNewGame extends MaPhysScreen implements MaAskDialogInterface{

	BState state = new BState();

	Vector2 helper;

	Array <BBall> balls = new Array<>();
	Array <BBrick> bricks = new Array<>();
	
	
	// pool object to be shared
	static Pool<MaImage> pool = new Pool<MaImage>(16,300) {
        @Override
        protected MaImage newObject () {
                return new MaImage();
        }
	};
	
	/**
	 * Both pools are static, so every screen instance shares them; 16 is the initial capacity and
	 * the second argument caps how many free objects are kept.
	 */
	static Pool<BBall> poolBall = new Pool<BBall>(16,100) {
        @Override
        protected BBall newObject () {
                return new BBall();
        }
	};
	
	
	//***********************************
	// PHYSICS REACTIONS
	//***********************************

	// PHYS - BALL VS BRICK
	public void ballReact(BBall ball, BBrick brick, Contact contact) {
		// balls of subtype -1 are ignored
		if(ball.subtype==-1){
		} else if(brick.type == -20){
			contact.setEnabled(false);
		} else {
			// These types only let the ball pass through; the rest of the hit, including life
			// loss, still applies.
			if(brick.type==-109 || brick.type==-108){
				contact.setEnabled(false);
			}
						
			// A -19 brick with counter 1 falls through to normal handling; otherwise it turns into
			// -20 at once, which is why the loop below must skip this same brick.
			if(brick.type==-19 && brick.counter!=1){
				brick.type = -20;
				if(ball.body!=null){
					ball.stickedVelocity = ball.body.getLinearVelocity();
					ball.body.setLinearVelocity(0, 0);
				}
				brick.addAction(Actions.sequence(
						Actions.scaleTo(2, 2,10),
						Actions.scaleTo(1, 1,10),
						Actions.scaleTo(2, 2,10),
						Actions.scaleTo(1, 1,10),
						Actions.scaleTo(2, 2,10),
						Actions.scaleTo(1, 1,10),
						Actions.scaleTo(2, 2,10),
						Actions.scaleTo(1, 1,10)
					));
				
				brick.addAction(Actions.sequence(
						Actions.alpha(1,5),
						Actions.alpha(0.9f,5),
						Actions.alpha(1,5),
						Actions.alpha(0.9f,5),
						Actions.alpha(1,5),
						BActions.addToDo("pushBall", ball, this),
						MaActions.swapRegion(getRegion(BBrick.getBrickTypeName(-20))),
						MaActions.changeType(brick, -20),
						Actions.alpha(1,5)
					));
				
				// the first other brick of type -20 becomes -19 and the ball moves to it
				Iterator<BBrick> iterator = bricks.iterator();
				// Only the first other -20 brick becomes -19, with counter 1, so hitting it does
				// not start this swap again; if no such brick exists, the ball is not moved.
				while(iterator.hasNext()){
					BBrick b = iterator.next();
					if(b!=brick && b.type==-20){
						b.type = -19;
						b.counter = 1;
							
						b.addAction(Actions.sequence(
								Actions.scaleTo(0.5f, 0.5f,5),
								Actions.scaleTo(1, 1,5),
								Actions.scaleTo(0.5f, 0.5f,5),
								Actions.scaleTo(1, 1,5),
								Actions.scaleTo(0.5f, 0.5f,5),
								Actions.scaleTo(1, 1,5),
								Actions.scaleTo(0.5f, 0.5f,5),
								Actions.scaleTo(1, 1,5)
							));
						
						b.addAction(Actions.sequence(
								MaActions.setBodyActive(false,b),
								Actions.alpha(1,5),
								Actions.alpha(0.9f,5),
										
								Actions.alpha(1,5),
								Actions.alpha(0.9f,5),										
								Actions.alpha(1,5),
								Actions.alpha(0.4f,50),
								
								MaActions.swapRegion(getRegion(BBrick.getBrickTypeName(-19))),
								
								Actions.alpha(1,5*25),
								MaActions.setBodyActive(true,b)
							));
						
						
						ball.addAction(
							Actions.sequence(
								Actions.alpha(1,5),
								Actions.alpha(0.9f,5),
								Actions.alpha(1,5),
								Actions.alpha(0.9f,5),
								Actions.alpha(1,2),
								Actions.moveTo(b.getX()+b.getWidth()/2-ball.getWidth()/2, b.getY()+b.getHeight()/2-ball.getHeight()/2)
							)
						);
						break;
					}
				}							
				// Returns before the crystal, life and bounce handling, so this hit costs the
				// brick no life.
				return;
			}
			
			if(  state.crystal==1 && brick.type == -152 ){
				contact.setEnabled(false);
			} else if (state.crystal==2 && brick.type == -151) {
				contact.setEnabled(false);
			} else if (state.crystal2==3 && brick.type == -154 && !state.extremeMode) {
				contact.setEnabled(true);
				if(ball.subtype==2){
					addToDo("removeBall", ball);
				} else if(ball.subtype==5){
					addToDo("ballExplosion", ball);
				}
				animateShine(brick,30,0);				
			} else if (state.crystal2==4 && brick.type == -155 && !state.extremeMode) {
				contact.setEnabled(true);
				if(ball.subtype==2){
					addToDo("removeBall", ball);
				} else if(ball.subtype==5){
					addToDo("ballExplosion", ball);
				}
				animateShine(brick,30,0);				
			} else {
				// check crystals: switch state between 1 and 2
				if(  state.crystal==2 && brick.type == -153 && ball.stickedPaddle==null){
					state.crystal=1;
					addToDo("crystalRefresh");
				} else if ( state.crystal==1 && brick.type == -153 && ball.stickedPaddle==null ){
					state.crystal=2;
					addToDo("crystalRefresh");
				}
				
				// check crystals2: switch state between 3 and 4
				if(  state.crystal2==3 && brick.type == -156 && ball.stickedPaddle==null){
					state.crystal2=4;
					addToDo("crystalRefresh");
				} else if ( state.crystal2==4 && brick.type == -156 && ball.stickedPaddle==null ){
					state.crystal2=3;
					addToDo("crystalRefresh");
				}
				
				// explosive ball explodes obstacles
				if(ball.subtype==5){
					addToDo("ballExplosion", ball);
				}
				
				// take life off: one for subtype 1, 5000 for subtype 4
				if(ball.subtype==1 && brick.type!=-120 && brick.type!=-121){
					// Types -120 and -121 never lose life here; subtype 4 also spares -150 to
					// -153.
					brick.life--;
				} else if (ball.subtype==4 && brick.type!=-120 && brick.type!=-121 && brick.type!=-151 && brick.type!=-152 && brick.type!=-153 && brick.type!= -150){
					brick.life-=5000;
				}
			
				// extreme mode takes extra life off bricks with more than 3 lives
				if(state.extremeMode){
					// Applies to every ball subtype, including ones that took no life above.
					if(brick.life>3)brick.life-=2000;
				}
				
				// finally, hit the brick
				hitBrick(brick,ball);
				
				//play sound
				if(brick.type==-120 || brick.type==-121){
					playBallSound("blip.ogg");
					
				}
				
				// process-affected phys
				if((ball.subtype==1 || ball.subtype==4) && (brick.life<-1 || brick.type==-13)){
					
					if(brick.type==-13){
						 playBallSound("p3.ogg");
					 } else if (brick.isGold()){
						 playBallSound("p8.ogg");
					 } else {
						playBallSound("p5.ogg");
					 }
					
					// Checked after hitBrick. For example, a life-3 brick hit by subtype 4 drops
					// to -4997, which is below -1, so the contact is disabled and the ball goes
					// through instead of bouncing.
					contact.setEnabled(false);
				} 
				
				else { // but on sticky ball then no jump
					if(ball.stickedPaddle!=null){
						animateBounce(ball,40,0,1);
					} else {				
						
						if(brick.type==-13){
							 playBallSound("p3.ogg");
						 } else if (brick.isGold()){
							 playBallSound("p8.ogg");
						 } else {
							playBallSound("p5.ogg");
						 }
						//a hit
						animateBounce(ball,40,0,10);
					}
					
					// remove balls of subtype 2 and 5
					if(ball.subtype==2 || ball.subtype==5){
						addToDo("removeBall", ball);
					}
				}
			}
		}
	}
		
	public void removeGhost(BGhost ghost,int silver){
		
		if(ghost!=null){
			ghost.clearActions();			
			ghost.takeLife(this.frame, silver,state.mode==0);			
		}
	}
	
	public void removeGhost(BGhost ghost){
		// The silver count defaults to 0.
		removeGhost(ghost,0);
	}
	public void removeBall(BBall ball, boolean alsoFromList ){
		
		if(ball!=null){
			// Six trail slots; empty ones are skipped.
			for(int i=0;i<6;i++){
				if(ball.trails[i]!=null){
					ball.trails[i].addAction(Actions.sequence(
							Actions.alpha(0,30),
							Actions.alpha(0,100),
							BActions.returnToPool(ball.trails[i],pool),
							Actions.removeActor()
						));
					ball.trails[i].addAction(Actions.moveBy(Mel.rand(-30,30),Mel.rand(-30,30),30));
				}
			}						
			ball.clearActions();
			ball.addAction(Actions.sequence(
					MaActions.removeBody(ball),
									
					Actions.alpha(0,20),
					Actions.alpha(0,100),	
					BActions.returnToPool(ball,poolBall),
					Actions.removeActor()
				));
		
			if(ball.shadow!=null){		
				ball.shadow.addAction(Actions.sequence(
						Actions.alpha(0,20),
						Actions.alpha(0,100),		
						BActions.returnToPool(ball.shadow,pool),
						Actions.removeActor()
					));
			}
			ball.addAction(Actions.sequence(
					Actions.scaleTo(0, 0, 30)
				));
			ball.addAction(Actions.sequence(
					Actions.moveBy(0,-20, 20)
				));
			if(alsoFromList){
				ball.lost = true;
				// The ball is counted only while it is still in the list, so a repeated call does
				// not decrement state.balls twice; subtypes 2 and 5 are never counted.
				if(ball.subtype!=2 && ball.subtype!=5 && (balls.contains(ball, false))){
					state.balls--;
				}
				balls.removeValue(ball, false);
			}
		}
	}
	
	
	//PHYS - ghost vs stuff
	public boolean ghostContact(BGhost ghost, BBData data, Contact contact){
	
		boolean res = false;
		// Any brick contact returns true; types -200 and -13 let the ghost pass.
		if (data.object instanceof BBrick) {
			res = true;
			if(data.type==-200 || data.type==-13){
				contact.setEnabled(false);
			} else {
				// turn the ghost around with a small random deviation
				helper = ghost.body.getLinearVelocity();
				// Reverses the heading and adds 0 to 10 degrees of extra turn, so 90° becomes
				// somewhere between 270° and 280°.
				helper.setAngle(helper.angle()-180+(float)(Math.random()*10));
				ghost.body.setLinearVelocity(helper.x,helper.y);
			}
			
		}
	
		return res;
	}
	
	//PHYS - post-solve to modify forces
	@Override
	public void postSolve(Contact contact, ContactImpulse imp){
		float f[];
		int size;
		
		f = imp.getNormalImpulses();
		size = f.length;
		if(size>0){
			for(int i=0;i<size;i++){
				// Any impulse component above 1000 in magnitude is clamped and disables the
				// contact; tangent impulses get the same treatment below.
				if(f[i]>1000){
					f[i]=1000;
					contact.setEnabled(false);
				} else
				if(f[i]<-1000){
					f[i]=-1000;
					contact.setEnabled(false);
				}
			}
		}
		
		f = imp.getTangentImpulses();
		size = f.length;
		if(size>0){
			for(int i=0;i<size;i++){
				if(f[i]>1000){
					f[i]=1000;
					contact.setEnabled(false);
				} else
				if(f[i]<-1000){
					f[i]=-1000;
					contact.setEnabled(false);
				}
			}
		}

	}
}
