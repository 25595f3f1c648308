/*
 * Drives a Spine skeleton that follows a MaImage parent. Construction loads skeleton data by name
 * through a static cache. pushAnimation, looped and replaceAnimation choose the current animation
 * by priority or queue the next one. updateAnimation advances time and fades each new animation in
 * through alpha. draw copies the parent's position, rotation, scale and color onto the root bone
 * and renders.
 */
package ixbevik.newton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.HashMap;

import ixbevik.lib.MaImage;

public class NeAnimated {
	/**
	 * Keyed only by name, so later instances reuse data whose attachments were resolved against
	 * the first atlas loaded for that name.
	 */
	public static HashMap<String,SkeletonData> sdatacache = new HashMap<String, SkeletonData>();
	Vector2 rotationHelper;
	public SkeletonData sd;
	public Skeleton skeleton = null;
	protected Animation currentAnimation = null;
	protected Animation nextAnimation = null;
	SkeletonRenderer sr;

	protected boolean loopAnimation = false;
	protected boolean nextLoopAnimation = false; // loop the next animation
	/**
	 * The default 'y' matches no branch in updateRotation, so the root is not rotated.
	 */
	public char fixedRotation = 'y'; // rotation mode: 'c' copies parent rotation, 'f' fixed with offset, 'n' none
	public int currentPriority=0; // Priority of the animation, we cannot replace with lower class ones
	
	/**
	 * alpha is the current animation's mix weight: it is reset to 0 on each switch, raised by
	 * mixspeed per full update and clamped at 1, about ten updates at 0.1.
	 */
	public float  animScale=1, animShiftX=0, animShiftY=0, animTime = 0, alpha = 0;
	
	public float mixspeed = 0.1f;
	
	public NeAnimated(MaImage parent, TextureAtlas atlas, String selectCharacter){
		sr = new SkeletonRenderer();
		this.parent = parent;
		loadAnimations(atlas, selectCharacter);
	}
	
	public NeAnimated(MaImage parent, TextureAtlas atlas, String selectCharacter, boolean fixedRotation){
		sr = new SkeletonRenderer();
		this.parent = parent;
		if (fixedRotation) this.fixedRotation = 'n';
		loadAnimations(atlas, selectCharacter);
	}
	
	/**
	 * Other skins reset slots to the setup pose so the new skin's attachments show; a loaded
	 * skeleton is required.
	 */
	public void setSkin(String name){
		if (!name.equals("default")){
			skeleton.setSkin(name);
			skeleton.setSlotsToSetupPose();
		}
	}
	
	public void draw(Batch batch, float parentAlpha){
		if (skeleton!=null){
			actionSetSkeleton();
			// Mesh attachments are drawn only through the PolygonSpriteBatch overload.
			if (batch instanceof PolygonSpriteBatch){
				sr.draw((PolygonSpriteBatch)batch, skeleton);
			}else{
				sr.draw(batch, skeleton);
			}
			
		}
	}
	
	/**
	 * Compares by identity, and an unknown name yields null, which matches when nothing is
	 * playing.
	 */
	public boolean isCurrentAnimation(String name){
		return (currentAnimation==sd.findAnimation(name));
	}
	
	public void looped(String name){  //Start looped animation
		pushAnimation(name, false, true, 0);
	}
	
	public void looped(String name, int priority){  //Start looped animation
		pushAnimation(name, false, true, priority);
	}
	
	public void pushAnimation(String name, boolean queue, boolean loop){
		pushAnimation(name, queue, loop, 0);
	}
	
	/**
	 * Unlike pushAnimation, this method does no queueing and has no looping guard, and it keeps
	 * any queued next animation.
	 */
	public void replaceAnimation(String name, boolean loop, int priority){
		if (priority>=currentPriority || isAnimationFinished()){
			loopAnimation = loop;
			currentAnimation = sd.findAnimation(name);
			if (currentAnimation==null){
				Gdx.app.debug("test", "No such animation:"+name);
			}
			animTime = 0;
			alpha = 0;
			currentPriority = priority;
		}
	}
	
	public void pushAnimation(String name, boolean queue, boolean loop, int priority){
		if (name==null){
			return;
		}
		if (isAnimationFinished()){
			queue = false;
		}
		// Allow animation if priority is greater or the current one is finished;
		// a looping animation is not interrupted by a much lower priority
		if (priority>=currentPriority || isAnimationFinished() ){
			// A looping animation at priority 20 reports finished after its first cycle, since
			// animTime never wraps. Priority 5 therefore passes the check above but returns here
			// because 5 < 10, while priority 15 takes over.
			if (priority<currentPriority-10 && loopAnimation) return;			
		}else{
			return;
		}
		
		// In the queue case, clearing this lets the current animation end so updateAnimation can
		// swap in the queued one.
		loopAnimation = false;
		
		if (queue){
			nextLoopAnimation= loop;
			nextAnimation = sd.findAnimation(name);
		}else{
			if (sd!=null) {
				// Pushing the animation already playing keeps its time and restarts it only once
				// it has finished.
				if (currentAnimation==sd.findAnimation(name) ){
					loopAnimation = loop;
					if (isAnimationFinished()){
						animTime = 0;
						alpha = 0;
						currentPriority = priority;
						nextAnimation = null;
					}
				}else{
					nextAnimation = null;
					loopAnimation = loop;
					currentAnimation = sd.findAnimation(name);
					if (currentAnimation==null){
						Gdx.app.debug("test", "No such animation:"+name);
					}
					animTime = 0;
					alpha = 0;
					currentPriority = priority;
				}	
			}
		}
	}

	public boolean isAnimationFinished() {
		if (currentAnimation==null) return true;
		if (currentAnimation!=null && animTime > currentAnimation.getDuration()){
			return true;
		}
		return false;
	}
	
	public Animation getCurrentAnimation(){
		return currentAnimation;
	}
	MaImage parent;
	
	float lastTime = 0;
	
	public void update(){
		updateAnimation(0.016666668f, true);
	}
	
	/**
	 * Does nothing unless fullUpdate is true and an animation is set. The queued animation takes
	 * over only after the current one stops looping and runs past its duration.
	 */
	public void updateAnimation(float animStep, boolean fullUpdate) {
		if (fullUpdate && currentAnimation!=null){
			
			if (nextAnimation!=null){
				if (loopAnimation==false && isAnimationFinished() ){
					currentAnimation = nextAnimation;
					animTime = 0;
					alpha=0;
					loopAnimation = nextLoopAnimation;
					nextAnimation = null;
				}
			}
			
			
			if (alpha==1){
				currentAnimation.apply(skeleton, lastTime, animTime, loopAnimation, null, 1, Animation.MixPose.current, Animation.MixDirection.in); 
			}else{
				currentAnimation.apply(skeleton, lastTime, animTime, loopAnimation, null, alpha, Animation.MixPose.current, Animation.MixDirection.in); 
			}
			lastTime = animTime;
			
			if (alpha!=1){
				alpha+=mixspeed;
				if (alpha>1) alpha = 1;
			}
			animTime+=animStep;
			skeleton.update(animStep);
		}
		
	}
	
	/**
	 * Offsets add to the root's current x and y, so the root position must be set first, as
	 * actionSetSkeleton and loadAnimations do. In 'f' mode, rotation 90 on an unflipped parent
	 * turns (0, 1) into (-1, 0), adding half the height to y and the full width to x.
	 */
	public void updateRotation(){
		if (fixedRotation=='c'){
			Bone root = skeleton.getRootBone();
			root.setRotation(parent.getRotation());
		}else if (fixedRotation=='f'){
			if (rotationHelper==null){
				rotationHelper = new Vector2();
			}
			Bone root = skeleton.getRootBone();
			rotationHelper.x = 0;
			rotationHelper.y = 1;
			if (parent.fy){
				root.setRotation((-parent.getRotation())-360);
				rotationHelper.y = -1;
				rotationHelper.rotate((-parent.getRotation())-360);
			}else{
				root.setRotation(parent.getRotation());
				rotationHelper.rotate(parent.getRotation());
			}
			root.setY(root.getY()-parent.getHeight()*(rotationHelper.y-1)*0.5f);
			root.setX(root.getX()-parent.getWidth()*(rotationHelper.x));
		}
	}
	
	
	/**
	 * Switches to copy mode and bakes the offset into animShiftX and animShiftY, which grow with
	 * each call. The root takes the rotation read before a flipped parent's rotation is rewritten.
	 * Rotation 180 turns (0, 1) into about (0, -1), adding the full height to animShiftY.
	 */
	public void fixRotation(){
		fixedRotation='c';
		if (rotationHelper==null){
			rotationHelper = new Vector2();
		}
		Bone root = skeleton.getRootBone();
		float fixedRotationValue;
		
		fixedRotationValue = parent.getRotation();
		
		if (parent.fy){
			parent.setRotation((-parent.getRotation())-360);
		}
		root.setRotation(fixedRotationValue);
		rotationHelper.x = 0;
		if (parent.fy){
			rotationHelper.y = -1;
		}else{
			rotationHelper.y = 1;
		}
		rotationHelper.rotate(fixedRotationValue);

		animShiftX += -parent.getWidth()*(rotationHelper.x);
		animShiftY += -parent.getHeight()*(rotationHelper.y-1)*0.5f;
	}
	
	/**
	 * Uses a quarter of the horizontal shift and y - 0.5 in the vertical term, so even rotation 0
	 * subtracts a quarter of the height from animShiftY.
	 */
	public void fixRotationSpecial(){
		fixedRotation='c';
		if (rotationHelper==null){
			rotationHelper = new Vector2();
		}
		if (skeleton!=null){
			Bone root = skeleton.getRootBone();
			float fixedRotationValue;
			
			fixedRotationValue = parent.getRotation();
			
			if (parent.fy){
				parent.setRotation((-parent.getRotation())-360);
			}
			root.setRotation(fixedRotationValue);
			rotationHelper.x = 0;
			if (parent.fy){
				rotationHelper.y = -1;
			}else{
				rotationHelper.y = 1;
			}
			rotationHelper.rotate(fixedRotationValue);
			animShiftX += -parent.getWidth()*(rotationHelper.x)*0.25f;
			animShiftY += -parent.getHeight()*(rotationHelper.y-.5f)*0.5f;
		}
	}
	
	public void actionSetSkeleton(){
		if (skeleton!=null){
			Bone root = skeleton.getRootBone();
			// A flipped skeleton mirrors the root's position, so negating it keeps the drawing at
			// the parent's spot.
			if (skeleton.getFlipX()){
				root.setX(-(parent.positionX()+animShiftX));
			}else{
				root.setX(parent.positionX()+animShiftX);
			}
			if (skeleton.getFlipY()){
				root.setY(-(parent.positionY()+animShiftY));
			}else{
				root.setY(parent.positionY()+animShiftY);
			}
			
			updateRotation();
			
			
			root.setScaleX(animScale);
			root.setScaleY(animScale);
			
			skeleton.updateWorldTransform();
			
			Color color = parent.getColor();
			skeleton.getColor().a = color.a;
			skeleton.getColor().r = color.r;
			skeleton.getColor().g = color.g;
			skeleton.getColor().b = color.b;
		}
	}
	
	/**
	 * Called on each successful load with the reader and data, after the cache lookup and before
	 * the skeleton is built.
	 */
	public void actionLoadAnimations(String name, SkeletonBinary sb,  SkeletonData sd){
		
	}
	
	public SkeletonBinary loadAnimations(TextureAtlas atlas, String name){
		// When anims/<name>.skel is absent from internal files, this returns null and leaves sd
		// and skeleton null.
		if (Gdx.files.internal("anims/"+name+".skel").exists()){
			SkeletonBinary sb = new SkeletonBinary(atlas);
			
			if (sdatacache.containsKey(name)){
				sd = sdatacache.get(name);
			}else{
				sd = sb.readSkeletonData(Gdx.files.internal("anims/"+name+".skel"));
				sdatacache.put(name, sd);
			}
			
			actionLoadAnimations(name, sb, sd);
			
			
			
			skeleton = new Skeleton(sd);
			skeleton.setToSetupPose(); 
			Bone root = skeleton.getRootBone();
			root.setX(parent.positionX());
			root.setY(parent.positionY());
			
			updateRotation();
			
			root.setScaleX(1);
			root.setScaleY(1);
			
			skeleton.updateWorldTransform();
			return sb;
		}else{
			return null;
		}
		
	}
	/**
	 * Adding one full duration pushes animTime past the end: 0.5 into a 2-second animation becomes
	 * 2.5. Ending the loop lets a queued animation start on the next update.
	 */
	public void finishAnimation() {
		if (currentAnimation!=null && !(animTime > currentAnimation.getDuration())){
			animTime += currentAnimation.getDuration();
			loopAnimation = false;
		}
	}
	public boolean hasAnimation(String name) {
		return sd.findAnimation(name)!=null;
	}
	public float getAnimationLength() {
		if (currentAnimation!=null){
			return currentAnimation.getDuration();
		}
		return 0;
	}
}
