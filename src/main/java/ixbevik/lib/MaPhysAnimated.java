package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * A physics image drawn as a Spine skeleton (anims/<name>.skel), its root at the image position
 * plus (animShiftX,animShiftY), scaled by animScale. Without a skeleton it draws as an image. The
 * animation logic is newton.NeAnimated's, with the image itself as the parent.
 */
public class MaPhysAnimated extends MaPhysImage {

	public SkeletonData sd;
	public Skeleton skeleton = null;
	protected Animation currentAnimation = null;
	protected Animation nextAnimation = null;
	SkeletonRenderer sr = new SkeletonRenderer();

	protected boolean loopAnimation = false;
	protected boolean nextLoopAnimation = false; // loop the next animation

	public float animScale=1, animShiftX=0, animShiftY=0, animTime = 0, alpha = 0;

	public float mixspeed = 0.1f;

	float lastTime = 0;

	/**
	 * When the file is missing, skeleton and sd stay unset.
	 */
	public void loadAnimations(TextureAtlas atlas, String name){
		if (Gdx.files.internal("anims/"+name+".skel").exists()){
			sd = new SkeletonBinary(atlas).readSkeletonData(Gdx.files.internal("anims/"+name+".skel"));
			skeleton = new Skeleton(sd);
			skeleton.setToSetupPose();
			actionSetSkeleton();
		}
	}

	/**
	 * A queued animation starts once the current one, no longer looping, has finished. Pushing the
	 * playing animation again only updates its loop flag, and restarts it if finished.
	 */
	public void pushAnimation(String name, boolean queue, boolean loop){
		if (name==null || sd==null){
			return;
		}
		if (isAnimationFinished()){
			queue = false;
		}
		loopAnimation = false;

		if (queue){
			nextLoopAnimation = loop;
			nextAnimation = sd.findAnimation(name);
		}else if (currentAnimation==sd.findAnimation(name)){
			loopAnimation = loop;
			if (isAnimationFinished()){
				animTime = 0;
				alpha = 0;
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
		}
	}

	/**
	 * animTime never wraps, so a looping animation counts as finished after its first pass.
	 */
	public boolean isAnimationFinished() {
		return currentAnimation==null || animTime > currentAnimation.getDuration();
	}

	public void updateAnimation(float animStep, boolean fullUpdate) {
		if (fullUpdate && currentAnimation!=null){
			if (nextAnimation!=null && loopAnimation==false && isAnimationFinished()){
				currentAnimation = nextAnimation;
				animTime = 0;
				alpha = 0;
				loopAnimation = nextLoopAnimation;
				nextAnimation = null;
			}

			// Crossfades in from the current pose while alpha < 1; at mixspeed 0.1 it is fully
			// applied after 10 steps.
			currentAnimation.apply(skeleton, lastTime, animTime, loopAnimation, null, alpha, Animation.MixPose.current, Animation.MixDirection.in);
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
	 * Puts the root at the image and copies the image's colour.
	 */
	public void actionSetSkeleton(){
		Bone root = skeleton.getRootBone();
		root.setX(getX()+animShiftX);
		root.setY(getY()+animShiftY);
		root.setScaleX(animScale);
		root.setScaleY(animScale);
		skeleton.updateWorldTransform();
		skeleton.getColor().set(getColor());
	}

	@Override
	public void draw(Batch batch, float parentAlpha){
		if (skeleton==null){
			super.draw(batch, parentAlpha);
		}else{
			actionSetSkeleton();
			if (batch instanceof PolygonSpriteBatch){
				sr.draw((PolygonSpriteBatch)batch, skeleton);
			}else{
				sr.draw(batch, skeleton);
			}
		}
	}
}
