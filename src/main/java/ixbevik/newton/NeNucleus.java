/*
 * Wraps one Box2D body for an actor and maps requests such as type changes, activation, velocities
 * and gravity scale onto it; most methods do nothing while body is null. followTo() steers the
 * body by setting its velocity to followActor times the remaining distance. update() zeroes the
 * horizontal and angular velocity on each call while fixedX is set.
 */
package ixbevik.newton;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;

import ixbevik.lib.MaPhys;

public class NeNucleus
{
	public Body body;
	public float followActor = 0;
	
	public boolean fixedX = false;
	
	public void setFixedX(Body b)
	{
		MaPhys.joinByPrysmatic(b,body);
	}
	/**
	 * Example: followActor 2 and a target 3 units right of the body give an x velocity of 6;
	 * followActor 0 stops the body. angle is not used here.
	 */
	public void followTo(float x,float y,float angle)
	{
		body.setLinearVelocity(followActor*(x-body.getPosition().x),followActor*(y-body.getPosition().y));
	}
	
	public void update(NeActor parent)
	{
		if(fixedX) 
		{
			setVelocityX(0);
			setVelocityAngular(0);
		}
	}
	
	public void setData(NeElementType type,int additionalData,Object additionalData2)
	{
		if(body!=null)
			body.setUserData(new NeElementData(type,additionalData,additionalData2));
	}

	/**
	 * The 0.1 margin lets a body with a tiny upward velocity still count as standing. Returns
	 * false when there is no body.
	 */
	public boolean isMovingDownOrStanding() {
		if(body == null) return false;
		return body.getLinearVelocity().y <= 0.1f;
	}
	public void setStatic()
	{
		if(body!=null)
			body.setType(BodyType.StaticBody);
	}
	public void setKinematic()
	{
		if(body!=null)
			body.setType(BodyType.KinematicBody);
	}
	
	public void setDisabled()
	{
		if(body!=null) body.setActive(false);
	}
	
	public void setEnabled()
	{
		if(body!=null)
			body.setActive(true);
	}
	public void setDynamic()
	{
		if(body!=null)
			body.setType(BodyType.DynamicBody);
	}
	public boolean isDynamic() {
		if(body==null) return false;
		return body.getType() == BodyType.DynamicBody;
	}
	public boolean isStatic() {
		if(body==null) return false;
		return body.getType() == BodyType.StaticBody;
	}
	public boolean isActive() {
		if(body==null) return false;
		return body.isActive();
	}
	public void setVelocityAngular(float speed) {
		if(body==null) return;
		body.setAngularVelocity(speed);				
	}
	public void setVelocityX(float speed) {
		if(body==null) return;
		// Keeps the current y velocity so only the horizontal part changes; setVelocityY does the
		// reverse.
		body.setLinearVelocity(speed,body.getLinearVelocity().y);
	}
	public void setVelocityY(float speed) {
		if(body==null) return;
		body.setLinearVelocity(body.getLinearVelocity().x,speed);
	}
	public void setGravity(float multiplier)
	{
		if(body!=null) body.setGravityScale(multiplier);
	}
}
