/*
 * Extends the nucleus with a second body, the wheel, joined to it by a revolute joint used as a
 * motor. Each override applies the change to the main body through super and then repeats it on
 * the wheel when one exists, so both bodies share type, activation, velocities and gravity scale.
 * setData() tags the wheel with a legs element type derived from the main type.
 */
package ixbevik.newton;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaPhys;

public class NeNucleusWheeled extends NeNucleus
{	
	public Body wheel;
	public Fixture left1,left2,left3;
	public Fixture right1,right2,right3;	
	public RevoluteJoint motor;
	
	Array<Fixture> sensors = new Array<Fixture>();
	Array<Integer> sensorsdata = new Array<Integer>();
	
	public boolean leftTouching=false,rightTouching=false;
	public int leftTouching1=0,rightTouching1=0;
	public int leftTouching2=0,rightTouching2=0;
	public int leftTouching3=0,rightTouching3=0;
	
	Vector2 normal;
	
	@Override
	public void followTo(float x,float y,float angle) {
		super.followTo(x, y, angle);
		if(wheel!=null) 
		{
			wheel.setLinearVelocity(followActor*(x-wheel.getPosition().x),followActor*(y-wheel.getPosition().y));
			// In Box2D a static body does not move under its velocity, so a static wheel is
			// instead placed directly at the main body's position and angle.
			if(wheel.getType()==BodyType.StaticBody) wheel.setTransform(body.getPosition().x,body.getPosition().y,body.getAngle());
		}
	}
	public void disableWheelForGood()
	{
		// Deactivates the wheel and then destroys the motor joint in MaPhys.world. disableWheel()
		// alone keeps the joint.
		disableWheel();
		MaPhys.world.destroyJoint(motor);
	}
	public void disableWheel()
	{
		if(wheel!=null) wheel.setActive(false);
		if(motor!=null) motor.enableMotor(false);			
	}
	
	@Override
	public void setData(NeElementType type,int additionalData,Object additionalData2)
	{
		super.setData(type,additionalData,additionalData2);
		if(wheel!=null)
		{
			// Character maps to CharacterLegs, Monster to MonsterLegs, and any other type to plain
			// Legs, with the same extra data as the main body.
			NeElementType type2 = NeElementType.Legs;
			if(type==NeElementType.Character) type2=NeElementType.CharacterLegs;
			else if(type==NeElementType.Monster) type2=NeElementType.MonsterLegs;
			wheel.setUserData(new NeElementData(type2,additionalData,additionalData2));
		}
	}
	
	public void setStatic()
	{
		super.setStatic();
		if(wheel!=null)
			wheel.setType(BodyType.StaticBody);
	}
	public void setKinematic()
	{
		super.setKinematic();
		if(wheel!=null)
			wheel.setType(BodyType.KinematicBody);
	}
	
	public void setDynamic()
	{
		super.setDynamic();		
		if(wheel!=null)
			wheel.setType(BodyType.DynamicBody);
	}
	public void setDisabled()
	{
		super.setDisabled();
		if(wheel!=null)
			wheel.setActive(false);
	}
	
	public void setEnabled()
	{
		super.setEnabled();		
		if(wheel!=null)
			wheel.setActive(true);
	}

	public void setVelocityAngular(float speed) {		
		super.setVelocityAngular(speed);
		if(wheel!=null) wheel.setAngularVelocity(speed);
	}
	public void setVelocityX(float speed) {
		super.setVelocityX(speed);
		if(wheel!=null) wheel.setLinearVelocity(speed,wheel.getLinearVelocity().y);
	}
	public void setVelocityY(float speed) {
		super.setVelocityY(speed);
		if(wheel!=null) wheel.setLinearVelocity(wheel.getLinearVelocity().x,speed);
	}
	
	public void setGravity(float multiplier)
	{
		super.setGravity(multiplier);
		if(wheel!=null) wheel.setGravityScale(multiplier);
	}
			
}
