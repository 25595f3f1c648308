package ixbevik.lib;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;

/**
 * An animated physics image with one extra body per bounding box of its skeleton, posed by the
 * box's bone. Subclasses pick the bones and boxes in reloadBonesBoxes. The extra bodies follow the
 * image; while updateBody is set they are rebuilt after each animation step.
 */
public class MaPhysAnimatedBoxes extends MaPhysAnimated {

	public Bone[] bones;
	public BoundingBoxAttachment[] boxes;
	public Body[] additionalBodies;
	public boolean updateBody = false;

	/**
	 * The box polygons in pixels around the skeleton root, set by reloadBoneValues.
	 */
	protected Vector2[][] boxVertices;
	float boxesMass = 1;

	public void rebuildArrays(int n){
		bones = new Bone[n];
		boxes = new BoundingBoxAttachment[n];
		additionalBodies = new Body[n];
	}

	/**
	 * Fills bones and boxes (after rebuildArrays), then calls reloadBoneValues.
	 */
	public void reloadBonesBoxes(){
	}

	public float getBoneX(int i){
		return bones[i].getX();
	}

	public float getBoneY(int i){
		return bones[i].getY();
	}

	/**
	 * Each box's vertices are turned and scaled by its bone, moved to getBoneX/Y and scaled by
	 * animScale.
	 */
	public void reloadBoneValues(){
		if (boxes==null) return;
		boxVertices = new Vector2[boxes.length][];
		for (int i=0;i<boxes.length;i++){
			float[] v = boxes[i].getVertices();
			boxVertices[i] = new Vector2[v.length/2];
			for (int j=0;j<v.length/2;j++){
				boxVertices[i][j] = new Vector2(v[j*2]*bones[i].getScaleX(), v[j*2+1]*bones[i].getScaleY()).rotateDeg(bones[i].getRotation()).add(getBoneX(i), getBoneY(i)).scl(animScale);
			}
		}
	}

	/**
	 * Destroys the body and the extra bodies; subclasses then make the new body.
	 */
	public void rebuildMainBody(){
		MaPhys.destroyBody(body);
		body = null;
		if (additionalBodies!=null){
			for (int i=0;i<additionalBodies.length;i++){
				MaPhys.destroyBody(additionalBodies[i]);
				additionalBodies[i] = null;
			}
		}
	}

	/**
	 * (Re)makes an extra body of the given mass for each box, at the skeleton root.
	 */
	public void rebuildBodySimple(float mass){
		if (additionalBodies==null) return;
		boxesMass = mass;
		for (int i=0;i<additionalBodies.length;i++){
			MaPhys.destroyBody(additionalBodies[i]);
			additionalBodies[i] = MaPhysScreen.phys.addPolygon(boxVertices[i], getX()+animShiftX, getY()+animShiftY);
			additionalBodies[i].setFixedRotation(true);
			additionalBodies[i].setGravityScale(0);
			MaPhys.setMass(additionalBodies[i], mass);
		}
	}

	@Override
	public void rebuildBody(float scale){
		rebuildMainBody();
		reloadBonesBoxes();
		rebuildBodySimple(scale);
	}

	@Override
	public void updateAnimation(float animStep, boolean fullUpdate){
		super.updateAnimation(animStep, fullUpdate);
		if (updateBody){
			reloadBoneValues();
			rebuildBodySimple(boxesMass);
		}
	}

	@Override
	public void physPredate(float multiplier){
		super.physPredate(multiplier);
		moveAdditionalBodies(multiplier);
	}

	@Override
	public void physUpdate(float multiplier){
		super.physUpdate(multiplier);
		moveAdditionalBodies(multiplier);
	}

	/**
	 * The extra bodies are put at the skeleton root and given the body's velocity.
	 */
	void moveAdditionalBodies(float multiplier){
		if (additionalBodies==null || body==null || !body.isActive() || getColor().a<=0) return;
		for (Body b:additionalBodies){
			if (b!=null){
				b.setTransform((getX()+animShiftX) / multiplier, (getY()+animShiftY) / multiplier, (float) Math.toRadians(getRotation()));
				b.setLinearVelocity(body.getLinearVelocity());
			}
		}
	}
}
