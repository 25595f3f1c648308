/*
 * A scene2d actor that draws a texture region with optional horizontal and vertical mirroring. It
 * adds helpers for queuing actions, measuring distances, testing overlap and placing itself
 * against App.width and App.height. setWidth and setHeight record mirroring as fx and fy from the
 * sign of the size they get, and draw hands those flags to the batch. Alpha controls both drawing
 * and touch. reset lets pooled instances be reused, but their region and size are kept.
 */
package ixbevik.lib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import ixbevik.libese.App;

public class MaImage extends Actor implements Pool.Poolable
{
	/**
	 * Nothing is drawn while this or its texture is null; clone shares this object with the source
	 * image.
	 */
	public TextureRegion region = null;
	public int type= 0;
	/**
	 * Set from the sign of the size given to setWidth/setHeight and read by draw and
	 * getRealWidth/getRealHeight.
	 */
	public boolean fx = false, fy = false;

	public MaImage(){
	
	}
	
	public MaImage(Texture texture)
	{
		this.setOriginX(texture.getWidth() / 2f);
		this.setOriginY(texture.getHeight() / 2f);
		this.setWidth(texture.getWidth());
		this.setHeight(texture.getHeight());
		region = new TextureRegion(texture);
	}
	
	/**
	 * The region is copied into a new TextureRegion, and Math.abs keeps the stored size
	 * non-negative, so fx and fy start false.
	 */
	public MaImage(TextureRegion textureregion)
	{		
		this.setWidth(Math.abs(textureregion.getRegionWidth()));
		this.setHeight(Math.abs(textureregion.getRegionHeight()));
		this.setOriginX(this.getWidth() / 2);
		this.setOriginY(this.getHeight() / 2);
		region = new TextureRegion(textureregion);
	}
	
	public float positionX(){
		return this.getX();
	}
	
	public float positionY(){
		return this.getY();
	}
	
	/**
	 * Several actions are first chained into one sequence so that each cycle runs them in order.
	 * At least one action is required, because a call with none reads actions[0].
	 */
	public void addForever(com.badlogic.gdx.scenes.scene2d.Action ... actions){
		if(actions.length>1){
			SequenceAction a = Actions.sequence();
			for (int i=0; i<actions.length; i++){
				a.addAction(actions[i]);
			}
			this.addAction(Actions.forever(a));
		}
		else{
			this.addAction(Actions.forever(actions[0]));
		}
	}
	
	/**
	 * delay is in seconds. The sequence runs alongside any actions already on the actor.
	 */
	public void addDelayed(int delay, com.badlogic.gdx.scenes.scene2d.Action ... actions){
		SequenceAction a = Actions.sequence();
		a.addAction(Actions.delay(delay));
		for (int i=0; i<actions.length; i++){
			a.addAction(actions[i]);
		}
		this.addAction(a);
	}

	public void addSequence(com.badlogic.gdx.scenes.scene2d.Action ... actions)
	{
		SequenceAction a=Actions.sequence();
		for (int i=0; i<actions.length; i++) a.addAction(actions[i]);
		this.addAction(a);
	}
	
	/**
	 * Unlike addSequence, this goes through appendAction, so it can run after an existing sequence
	 * instead of beside it.
	 */
	public void addToSequence(com.badlogic.gdx.scenes.scene2d.Action ... actions)
	{
		SequenceAction a=Actions.sequence();
		for (int i=0; i<actions.length; i++) a.addAction(actions[i]);
		this.appendAction(a);
	}
	
	/**
	 * Pool hook: it resets colour, flags, rotation, scale and visibility, drops every action and
	 * detaches the image from its parent. Region, size and origin are kept.
	 */
	@Override
	public void reset()
	{ 		
		this.getColor().r=1;
		this.getColor().g=1;
		this.getColor().b=1;
		this.getColor().a=1;
		this.type=0;
		fx = false; fy = false;
		this.setRotation(0);
		this.setX(-1001);
		this.setY(-1001);
		this.setVisible(true);
		this.clearActions();
		this.setScaleX(1);
		this.setScaleY(1);
		remove();
	}
	
	/**
	 * True when obj's bottom edge lies in a band of height distance centred on this image's top
	 * edge and the two overlap horizontally. Example: y=0, height=10, distance=4 accepts
	 * obj.getY() from 8 up to but not including 12.
	 */
	public boolean isBelow(Actor obj, float distance)
	{
		return (obj.getY()>=this.getY()+this.getHeight()-distance/2 && obj.getY()<this.getY()+this.getHeight()+distance/2 && obj.getX()+obj.getWidth()>=this.getX() && obj.getX()<this.getX()+this.getWidth());			
	}
	
	/**
	 * Measures corner to corner between the positions, not between the centres.
	 */
	public float dst(Actor obj)
    {
    	return Vector2.dst(this.getX(), this.getY(), obj.getX(), obj.getY());
    }
    
    public float dst(float x, float y)
    {
    	return Vector2.dst(this.getX(), this.getY(), x, y);
    }
    
    public float dstc(Actor obj)
    {
    	return Vector2.dst(this.getX()+this.getWidth()/2, this.getY()+this.getHeight()/2, obj.getX()+obj.getWidth()/2, obj.getY()+obj.getHeight()/2);	            	
    }
    
    public float dstcx(Actor obj)
    {
    	return Vector2.dst(this.getX()+this.getWidth()/2, 0, obj.getX()+obj.getWidth()/2, 0);	            	
    }
    
    public float dstcx(float x)
    {
    	return Vector2.dst(this.getX()+this.getWidth()/2, 0, x, 0);
    }
    
    public float dstcy(float y)
    {
    	return Vector2.dst(0, this.getY()+this.getHeight()/2, 0, y);
    }
    
    public float dstcy(Actor obj)
    {
    	return Vector2.dst(0, this.getY()+this.getHeight()/2, 0, obj.getY()+obj.getHeight()/2);	            	
    }
    
    public float dstc(Vector2 v)
    {
    	return Vector2.dst(this.getX()+this.getWidth()/2, this.getY()+this.getHeight()/2, v.x, v.y);	            	
    }
    
    public float dstc(float x, float y)
    {
    	return Vector2.dst(this.getX()+this.getWidth()/2, this.getY()+this.getHeight()/2, x, y);
    }
    
    /**
     * Unlike dst(Actor), this overload measures from the image's centre.
     */
    public float dst(Vector2 v)
    {
    	return Vector2.dst(this.getX()+this.getWidth()/2, this.getY()+this.getHeight()/2, v.x, v.y);	            	
    }
    
    /**
     * Treats the position as the rectangle's centre with half-extents width/2 and height/2. It
     * rejects when the circle is too far along either axis and accepts when its centre falls
     * within either half-extent. Otherwise it compares the squared distance to the nearest corner
     * against r squared.
     */
    public boolean overlapsWithCircle(float x, float y, float r)
    {
	    float circleDistanceAbsX = Math.abs(x - this.getX());
	    float circleDistanceAbsY = Math.abs(y - this.getY());

	    boolean out = true;
	    
	    if (circleDistanceAbsX > (this.getWidth()/2 + r)) { out = false;
	    } else if (circleDistanceAbsY > (this.getHeight()/2 + r)) { out = false;
	    } else if (circleDistanceAbsX <= (this.getWidth()/2)) { out = true;
	    } else if (circleDistanceAbsY <= (this.getHeight()/2)) { out = true;
	    } else {
	        // Example: a 10x10 rectangle at (0,0) and a circle at (7,7) with r=3 give 2*2+2*2=8 <
	        // 9, so they overlap.
	        float cornerDistanceSq = (circleDistanceAbsX - this.getWidth()/2) * (circleDistanceAbsX - this.getWidth()/2) +
	                             (circleDistanceAbsY - this.getHeight()/2) * (circleDistanceAbsY - this.getHeight()/2);
	        if (cornerDistanceSq < (r*r)) out = true; else out = false;
	    }
	    
	    return out;	    
    }
    
    public boolean hasInside(float x, float y){
    	return(this.getX()<x && this.getY()<y && this.getX()+this.getWidth()>x && this.getY()+this.getHeight()>y);
    }
    
    /**
     * Only the other actor's centre must be strictly inside; its edges may stick out.
     */
    public boolean hasInside(Actor actor)
    {	    	
    	return(actor.getX()+actor.getWidth()/2>this.getX() 
    		&& actor.getX()+actor.getWidth()/2<this.getX()+this.getWidth() 
    		&& actor.getY()+actor.getHeight()/2>this.getY() 
        	&& actor.getY()+actor.getHeight()/2<this.getY()+this.getHeight());        	
    }
    
    /**
     * At alpha zero or below the image takes no touches, which covers hide() and finishandhide().
     */
    @Override
	public Actor hit (float x, float y, boolean touchable) {	
		if(this.getColor().a>0){
			return super.hit(x, y, touchable);
		}
		else{
			return null;
		}
	}
    
    public float getRealWidth() {
		if(fx){
			return(-this.getWidth());
		}
		else{
			return(this.getWidth());
		}
	}
    
    public float getRealHeight() {
		if(fy){
			return(-this.getHeight());
		}
		else{
			return(this.getHeight());
		}
	}
    
    /**
     * A negative width means horizontally mirrored, and only the magnitude is stored. Example:
     * setWidth(-64) gives getWidth()=64 and fx=true.
     */
    public void setWidth(float w) {
		fx = w < 0;
		if(w<0){
			super.setWidth(-w);
		}
		else{
			super.setWidth(w);
		}
	}
    
    public void setOriginCenter(){
    	this.setOriginX(this.getWidth()/2);
    	this.setOriginY(this.getHeight()/2);
    }

	public void setHeight(float h) {
		fy = h < 0;
		if(h<0){
			super.setHeight(-h);
		}
		else{
			super.setHeight(h);
		}
	}

	/**
	 * Drawing is skipped at alpha 0.05 or below, and the batch alpha is multiplied by the parent
	 * alpha. Mirrored images need the overload that takes flip flags. Unmirrored ones use the
	 * short overload when there is no scale or rotation.
	 */
	public void draw (Batch spriteBatch, float alpha) {
		if (region != null && region.getTexture() != null) {
			if(getColor().a>0.05f && this.isVisible()){
				Color color = getColor();
				spriteBatch.setColor(color.r, color.g, color.b, color.a * alpha);
				if(fx || fy){
					spriteBatch.draw(region.getTexture(), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation(), region.getRegionX(), region.getRegionY(), region.getRegionWidth(), region.getRegionHeight(), fx, fy);
				}
				else
				{
					if(getScaleX()==1 && getScaleY()==1 && getRotation()==0){					
						spriteBatch.draw(region, getX(), getY(), getWidth(), getHeight());
					}				
					else{
						spriteBatch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
					}
				}
			}
		}
	}
    
    public float getCenterX(){
    	return(this.getX()+this.getWidth()/2);    	
    }
    
    public float getCenterY(){
    	return(this.getY()+this.getHeight()/2);
    }
    
    public float getRightX(){
    	return(this.getX()+this.getWidth());    	
    }
    
    public float getTopY(){
    	return(this.getY()+this.getHeight());
    }
    
    public void setCenterX(float x){
    	this.setX(x-this.getWidth()/2);
    }
    
    public void setCenterY(float y){
    	this.setY(y-this.getHeight()/2);
    }
       
    /**
     * Example: App.width=800, width=100 and d=10 put x at 690, so the right edge sits 10 in from
     * App.width.
     */
    public void posToRight(int d){
    	this.setX(App.width - this.getWidth() - d);
    }
    
    public void posToLeft(int d){
    	this.setX(d);
    }
       
    public void posToTop(int d){
    	this.setY(App.height - this.getHeight() - d);
    }
    
    public void posToBottom(int d){
    	this.setY(d);
    }
    
    public void posToXCenter(){
    	this.setX((App.width - this.getWidth())/2);
    }
    
    public void posToYCenter(){
    	this.setY((App.height - this.getHeight())/2);
    }

	/**
	 * The image stays in the stage but neither draws nor takes touches.
	 */
	public void finishandhide() {
		finishActions();
		getColor().a = 0;
	}
	
	/**
	 * Each act call advances every action by a huge time step, but a SequenceAction moves past at
	 * most one finished child per call, so the second call lets one more step finish. Anything
	 * left, forever actions included, is then cleared.
	 */
	public void finishActions(){
		if(getActions().size!=0){	
			act(10000);
			act(10000);
			clearActions();
		}
	}
	
	public boolean isHidden() {
		return(getColor().a==0);
	}

	public void hide() {
		getColor().a=0;
	}
	
	/**
	 * Keeps the region's aspect ratio. Example: a 200x100 region with newVal 50 gets width
	 * 200*(50/100)=100.
	 */
	public void setProportionalHeight(float newVal){
		setHeight(newVal);
		if(region != null){
			setWidth(region.getRegionWidth() * (newVal / region.getRegionHeight()));
		}
	}
	
	public void setProportionalWidth(float newVal){
		setWidth(newVal);
		if(region != null){
			setHeight(region.getRegionHeight() * (newVal / region.getRegionWidth()));			
		}
	}
	
	/**
	 * fx and fy are not copied directly, since setWidth and setHeight recompute them from the sign
	 * of the copied size. Actions and scale are not copied.
	 */
	public MaImage clone(MaImage starter){
		
		region = starter.region;
		this.setX(starter.getX());
		this.setY(starter.getY());
		this.setRotation(starter.getRotation());
		this.setWidth(starter.getWidth());
		this.setHeight(starter.getHeight());
		
		this.setOrigin(starter.getOriginX(), starter.getOriginY());
	
		this.getColor().r=starter.getColor().r;
		this.getColor().g=starter.getColor().g;
		this.getColor().b=starter.getColor().b;
		this.getColor().a=starter.getColor().a;
		
		this.setVisible(starter.isVisible());
		this.setTouchable(starter.getTouchable());
	
		return this;
	}
	
	public MaImage clonePositionOnly(MaImage starter){
		this.setX(starter.getX());
		this.setY(starter.getY());
		this.setRotation(starter.getRotation());
		this.setOrigin(starter.getOriginX(), starter.getOriginY());	
		return this;
	}
	
	public MaImage clonePosition(MaImage starter){
		this.setX(starter.getX());
		this.setY(starter.getY());
		this.setRotation(starter.getRotation());
		this.setWidth(starter.getWidth());
		this.setHeight(starter.getHeight());
		this.setOrigin(starter.getOriginX(), starter.getOriginY());
		return this;
	}

	public void show() {
		getColor().a=1;
	}
	
	public void addY(float py){
		setY(getY()+py);
	}
	
	public void addX(float px){
		setX(getX()+px);
	}
	
	/**
	 * Each call halves the duration of every TemporalAction, recursing into sequences. Other
	 * actions, including forever and delay wrappers, are left as they are.
	 */
	public void actionsChangeSpeed(float seconds){
		
		Array<Action> a = getActions();
		
		if(a!=null && a.size!=0){
			for(int i=0; i<a.size; i++){
				Action action = a.get(i);
				changeSpeedOfAction(action, seconds);
			}
		}
		
	}
	
	public void changeSpeedOfAction(Action action, float seconds){
		if(action instanceof TemporalAction){			
			((TemporalAction)action).setDuration(((TemporalAction)action).getDuration()/2);
		}
		else if(action instanceof SequenceAction){
			for(int ii=0; ii<((SequenceAction)action).getActions().size; ii++){
				Action ac = ((SequenceAction)action).getActions().get(ii);
				changeSpeedOfAction(ac, seconds);
			}				
		}
	}
	
	/**
	 * Only the first action is inspected. If it is a SequenceAction the new action becomes its
	 * last step; otherwise it runs in parallel.
	 */
	public void appendAction(Action action){
		Array<Action> a = getActions();
		
		if(a !=null && a.size!=0){			
			Action ac = a.get(0);
			if(ac instanceof SequenceAction){
				((SequenceAction)ac).addAction(action);
			}
			else{
				addAction(action);
			}
		}
		else{
			addAction(action);
		}
	}

	public void setPosition(Actor specialImage) {
		setX(specialImage.getX());
		setY(specialImage.getY());
	}

	/**
	 * Re-adding puts the image last among its siblings, so it is drawn last. It must already have
	 * a parent.
	 */
	public void moveToFront() {
		Group p = getParent();
		remove();
		p.addActor(this);
	}

}
