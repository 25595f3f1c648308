/*
 * A ghost with one physics circle and extra MaPhysImage pictures added through link, which trail
 * it or sit on it; it has no Spine boxes. When algorithm is 0, update writes the ghost's position
 * into a 100-slot ring buffer on each enabled frame and places linked image i (i+1)*6 slots back,
 * forming a chain. update checks doCounter first; while counter counts down, it freezes every body
 * and blinks the ghost, then queues ghostExplode. teleport, setEnabled and activateBody apply
 * visibility, actions and body activation to every linked image as well.
 */
package ixbevik.brik;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaPhys;
import ixbevik.lib.MaPhysImage;
import ixbevik.lib.MaPhysScreen;
import ixbevik.libese.App;
import ixbevik.libese.Mel;

public class BGhostAlgorithmic extends BGhost{
	int algorithm=0;		//algorithm means one body (one physics), many pictures
	// 0 - linked pictures follow the ghost's recorded past positions
	// 2 - linked pictures simply take the ghost's current position
	int length=0;
	
	/**
	 * Images added by link, each with its own small body tagged with this ghost.
	 */
	Array<MaPhysImage> linked=new Array<MaPhysImage>();
	
	/**
	 * Ring buffer of past positions; pos is the slot written last.
	 */
	Array<Vector2> lastPositions=new Array<Vector2>();
	int pos=0;
	
	public void create(TextureAtlas atlas, long frame, int type, long delay, int strategy){
		
		// Only type 3 sets a fixed 45 by 45 size; the start x is random and y is 1050.
		if (type==3) {
			
			setWidth(45);
			setHeight(45);
		}
		
		setX(Mel.rand(0, 800));
		setY(1050);
		
		this.type=type+20;
		
		setOriginCenter();
		
		this.delay=frame+delay;
		this.strategy=strategy;
		rebuildBody(1);
		getColor().a=0;
		setEnabled(false);
		
		// The buffer is filled with the start position, so trailing images start on the ghost.
		if (algorithm==0){
			for (int i=0;i<100;i++){
				lastPositions.add(new Vector2(getX(), getY()));
			}
			pos=0;
		}
		
	}
	
	public void teleport(float x, float y){
		// super.teleport calls this class's rebuildBody and zeroes lives, which resetLives below
		// replaces.
		super.teleport(x, y);
		
		// Advances pending actions by 1000 units, completing any shorter ones, before they are
		// cleared.
		act(1000);
		resetLives();
		this.clearActions();
		addAction(Actions.alpha(1,30));
		if (type==26) {
			addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.05f,1.05f,20), Actions.scaleTo(1.05f,1,20), Actions.scaleTo(1,1.05f,20), Actions.scaleTo(.95f,.95f,20))));
		}
		
		physPredate(MaPhys.multiplier);
		// Zeroed so the ghost can be hit as soon as it appears.
		dontTakeLifeFrames=0;
		
		for (MaPhysImage i:linked){
			i.setY(y);
			i.setX(x);
			if (i.body!=null) i.body.setActive(true);
			i.clearActions();
			i.addAction(Actions.alpha(1,30));
			i.physPredate(MaPhys.multiplier);
			i.setVisible(true);
		}
		
		if (type==24){
			addAction(Actions.forever(Actions.rotateBy(360, 60)));
		}
		else if (type==25){
			addAction(Actions.forever(Actions.rotateBy(360, 160)));
			addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f,1.1f,60), Actions.scaleTo(1.5f,1.5f,60), Actions.scaleTo(1.1f,1.1f,60), Actions.scaleTo(1.7f,1.7f,60))));
		}
		else if (type==27){
			addAction(Actions.forever(Actions.rotateBy(360, 160)));
			addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1f,1f,60), Actions.scaleTo(.5f,.5f,60), Actions.scaleTo(.7f,.7f,60), Actions.scaleTo(1.1f,1.1f,60))));
			if (linked.size>0){
				linked.get(0).addAction(Actions.forever(Actions.sequence(Actions.scaleTo(.5f,1,30, Interpolation.circleIn), Actions.scaleTo(1,1,30, Interpolation.circleOut))));
				linked.get(0).setOrigin(linked.get(0).getWidth()/2, linked.get(0).getHeight()/2);
			}
			
		}
		
		inside=0;
	}
	
	public void link(MaPhysImage ghost){
		
		ghost.setWidth((float)getWidth());
		ghost.setHeight((float)getHeight());
		
		// Radius 4 and mass 1000; the BBData uses this ghost's type and instance, so a contact
		// with the image refers to this ghost.
		ghost.body = MaPhysScreen.phys.addCircle(ghost.getX(), ghost.getY(), 4, 1000);

		ghost.body.setFixedRotation(true);
		ghost.body.setGravityScale(0);
		MaPhysScreen.phys.setFriction(ghost.body,0);
		
		ghost.body.setUserData(new BBData(type,this));
				
		MaPhys.setMass(ghost.body, 1000);

		linked.add(ghost);
	}

	public void activateBody(boolean act){
		
		// Same as BGhost.activateBody, plus the bodies of the linked images.
		if (body.isActive()==true && act==false || body.isActive()==false && act==true){
	
			if (additionalBodies!=null)
			for (int i=0;i<additionalBodies.length;i++){
				additionalBodies[i].setActive(act);
			}
			
			body.setActive(act);
	
			if (act){

				move(0,true,null);
			}
			
			for (int i=0;i<linked.size;i++){
				MaPhysImage im=linked.get(i);
				if (im.body!=null) im.body.setActive(act);
			}
		}
	}

	public void setEnabled(boolean e){
		// Unlike BGhost, enabling does not rebuild or hide the body; it only sets readyToTeleport
		// and shows the ghost and its images.
		if (e==true){
			readyToTeleport=true;
			enabled=true;
			this.setVisible(true);
			for (int i=0;i<linked.size;i++){
				MaPhysImage im=linked.get(i);
				im.setVisible(true);
			}
		}
		else{
			this.setVisible(false);
			this.act(1000);
			addAction(Actions.alpha(0,30));
			enabled=false;
			body.setActive(false);
			
			if (additionalBodies!=null)
			for (int i=0;i<additionalBodies.length;i++){
				additionalBodies[i].setActive(false);
			}
			for (int i=0;i<linked.size;i++){
				MaPhysImage im=linked.get(i);
				im.setVisible(false);
				if (im.body!=null) im.body.setActive(false);
			}
		}
	}
	
	@Override
	public void reloadBonesBoxes(){}
	
	/**
	 * Overload without silver or easy: respawn always waits reDelay, and a sound plays only on the
	 * final hit.
	 */
	public void takeLife(long frame){
		if (dontTakeLifeFrames<=0){
			dontTakeLifeFrames=20;
			lives--;
			if (lives<0){

				if (Mel.rand(0, 1)==0) App.playSound("bump1.ogg");
				else							  App.playSound("bump2.ogg");
				setEnabled(false);
				delay=reDelay+frame;
			}
		}
	}
	
	public boolean doCounter(BNewGame game){
		boolean counter=false;
		if (this.counter>0){
			
			
			if (body!=null) body.setActive(false);
			for (int i=0;i<linked.size;i++){
				MaPhysImage im=linked.get(i);
				if (im.body!=null) im.body.setActive(false);
			}
			
			counter=true;
			this.counter--;
			// Alpha alternates every 30 frames: counter 44 gives 44/30=1, which is odd, so alpha
			// is 1; counter 29 gives 0, so alpha is 0.5.
			getColor().a=0.5f+((float)(this.counter/30%2))*0.5f;
			
			if (this.counter%30==0){
				App.playSound("l1.ogg");
			}
			
			
			if (this.counter==0){
				BNewGame.addToDo("ghostExplode", this);
			}
		}	
		
		return counter;
		
	}
	
	public void update(long frame, BNewGame parentGame){
		
		// While the countdown runs, nothing else in update happens.
		if (doCounter(parentGame)) return;
		
		if (frame%10==6 && body!=null && counter==0){
			limitSpeed();
			
			boolean changed=false;
			if (getX()<5){
				changed=true;
				this.body.setLinearVelocity(-this.body.getLinearVelocity().x, body.getLinearVelocity().y);
				this.setX(5);
			}
			if (getX()>760){
				changed=true;
				this.body.setLinearVelocity(-this.body.getLinearVelocity().x, body.getLinearVelocity().y);
				this.setX(760);
			}
			
			if (getY()>1240){
				changed=true;
				this.body.setLinearVelocity(this.body.getLinearVelocity().x, -body.getLinearVelocity().y);
				this.setY(1240);
			}
			
			if (getY()<10){
				changed=true;
				this.body.setLinearVelocity(this.body.getLinearVelocity().x, -body.getLinearVelocity().y);
				this.setY(10);
			}
			
			// Unlike BGhost, a clamp ends the update at once, skipping image placement, respawn
			// and move for that frame.
			if (changed) {
				physPredate(MaPhys.multiplier);
				return;
			}				
		}
		
		for (int i=0;i<linked.size;i++){
			MaPhysImage im=linked.get(i);
			
			// With pos 3, image 0 gets -3+100=97 (six samples back) and image 1 gets 91.
			int newpos=pos-(i+1)*6;		//set to which pos current may come
			if (newpos>=lastPositions.size) newpos%=lastPositions.size;
			if (newpos<0) newpos+=lastPositions.size;

			if (algorithm==2){
				im.setX(getX());
				im.setY(getY());
			}
			else{
				im.setX(lastPositions.get(newpos).x);
				im.setY(lastPositions.get(newpos).y);
			}
			// Images copy the ghost's alpha, except the first image of an enabled type-25 ghost.
			if (i!=0 || type!=25 || enabled==false)
			im.getColor().a=this.getColor().a;
			
		}
		
		if (enabled==false && delay>0 && frame>=delay){
			delay=-1;
			resetLives();
			setEnabled(true);
		}
		
		if (body==null && additionalBodies!=null){
			for (int i=0;i<additionalBodies.length;i++) if (additionalBodies[i]!=null){
				MaPhys.destroyBody(additionalBodies[i]);
				additionalBodies[i]=null;
			}
		}	
		else{
			
			if (dontTakeLifeFrames>0) dontTakeLifeFrames--;
			if (enabled){
				
				if (algorithm==0){
				
					// Written after the images were placed, so they read samples from earlier
					// frames.
					pos++;
					if (pos>=lastPositions.size) pos=0;
					
					lastPositions.get(pos).x=getX();
					lastPositions.get(pos).y=getY();
					
				}
				move(frame,false, parentGame);
			}

		}	
	}

	public void resetLives(){
		// Type 24 survives one hit; every other type goes on its first counted hit.
		if (type==24){
			lives=1;
		}
		else if (type==25){
			lives=0;
		}
		else{
			lives=0;
		}
	}
	
	public void move(long frame, boolean moveNow, BNewGame parentGame){
		super.move(frame, moveNow, parentGame);
	}
	
	public void rebuildBody(float runningGS){
		
		if (body!=null && body!=null){
			MaPhys.destroyBody(body);
			body=null;
		}
		
		if (type==1){
			lives=0;
		}
		
		// Width 45 gives radius 22.5 for types 24 to 26 and 27 for type 27; other types use 4.
		float r=4;
		
		if (type==24 || type==25 || type==26){
			r=getWidth()/2;
		}
		if (type==27){
			r=getWidth()*.6f;
		}
		
		body = MaPhysScreen.phys.addCircle(getX(), getY(), r, 1000);

		body.setFixedRotation(true);
		body.setGravityScale(0);
		MaPhys.setMass(body, 1000);
		MaPhysScreen.phys.setFriction(body,0);
		
		body.setUserData(new BBData(type,this));
		
	};
}
