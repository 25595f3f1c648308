/*
 * Interactive level object that reacts to contact, projectile hits, jumps, standing and weight,
 * depending on its properties. It can switch between two positions, hide for a while or destroy
 * itself. A shared counter, working, controls timing: positive values block new triggers and count
 * down in act(), and negative values count up and run a pending destruct when they reach 0.
 * switchObject() toggles the position variable between 1 and 2, swaps the drawn region and queues
 * the configured action names, while handler events go out through Msi.addToDo. act() also keeps
 * extra images at their offsets, and updatePosition() ties the sprite to the physics body.
 */
package ixbevik.newton;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import ixbevik.lib.MaImage;
import ixbevik.lib.simple.Msi;

public class NeObject extends NeActorPlus{

	public Array<MaImage> images = new Array<MaImage>();
	/**
	 * Offsets for the image at the same index in images. act() reads all three arrays by one
	 * index, so they must stay the same length.
	 */
	FloatArray shiftx = new FloatArray();
	FloatArray shifty = new FloatArray();
	
	boolean positionAccordingly = false;
	boolean rotateAccordingly = false;
	
	public void turnVisible()
	{
		Msi.addToDo("h:turnVisible",this);
	}
	
	public void destruct()
	{
		if(working>0) return;
		// The cooldown is set before the body checks, so even an object without a body ignores
		// triggers for 10 frames after a destruct attempt.
		working = 10;
		if(nucleus==null)return;
		if(nucleus.body==null)return;
		
		if(nucleus.body.isActive())
		{
			destructObject();
			Msi.addToDo("h:destructObject",this);
		}
	}
	
	public void comeInContact(NeCharacter ch)
	{
		if(working>0) return;
		if(properties.contains(NeProperty.SwitchableOnce))
		{
			working = 100;
			switchObject();
			Msi.addToDo("h:switchObject",this);
			Msi.addToDo("deactivate:this",this);
		}
		else if(properties.contains(NeProperty.SwitchableTimed))
		{
			working = variables.getInt("switch:time");
			switchObject();
			Msi.addToDo("h:switchObject",this);
		}

	}
	
	public void hitBy(NeProjectile ele)
	{
		if(working>0) return;
		if(properties.contains(NeProperty.InvisibleUntilTouched))
			turnVisible();
		
		// Only the first matching property in this order acts, so an object with both
		// SwitchableHit and DestructableHit only switches.
		if(properties.contains(NeProperty.SwitchableHit))
		{
			working = 100;
			switchObject();
			Msi.addToDo("h:switchObject",this);
		}
		else if(properties.contains(NeProperty.DestructableHit))
		{
			destruct();
		}
		else if(properties.contains(NeProperty.ShortHideHit))
		{
			working = 10;
			shortHideObject();
			Msi.addToDo("h:shortHideObject",this);
		}
		else if(properties.contains(NeProperty.ShortDropHit))
		{
			working = 10;
			shortDropObject();
			Msi.addToDo("h:shortDropObject",this);
		}
	}
	
	public void jumpOn(NeCharacter ch)
	{
		if(working>0) return;
		
		if(properties.contains(NeProperty.InvisibleUntilTouched))
			turnVisible();
		
		if(properties.contains(NeProperty.SwitchableJumpOn))
		{
			working = 10;
			switchObject();
			Msi.addToDo("h:switchObject",this);
		}
		else if(properties.contains(NeProperty.DestructableJumpOn))
		{
			// A negative counter is a delay that act() counts up to 0 before destroying. Example:
			// stepdelay 30 sets -30, and destruct() runs on the 30th act() call. The guard only
			// rejects positive values, so another jump during the delay sets the counter back to
			// -30.
			working = -variables.getInt("stepdelay",0);
			if(working==0) destruct();
			else
			{
				// With followPhysics off, updatePosition() leaves the sprite in place while the
				// delay animation plays.
				followPhysics = false;
				NeCommonAnimations.play((NeCommonAnimations)variables.get("stepdelay:anim"),this);
				variables.put("task","destruct");
			}
		}
		else if(properties.contains(NeProperty.ShortHideJumpOn))
		{
			working = 10;
			shortHideObject();
			Msi.addToDo("h:shortHideObject",this);
		}
		else if(properties.contains(NeProperty.ShortDropJumpOn))
		{
			working = 10;
			shortDropObject();
			Msi.addToDo("h:shortDropObject",this);
		}
	}

	
	public void lieOn(NeActorPlus a)
	{
		if(working>0)
		{
			// During a cooldown in position 2, each lieOn call sets the counter back to 10, which
			// keeps a weight switch pressed while something lies on it.
			if(variables.getInt("position")==2)
			working = 10;
		}
		else if(properties.contains(NeProperty.SwitchableByWeight))
		{
			if(variables.getInt("position")==1)
			{
				working = 20;
				switchObject();
				Msi.addToDo("h:switchObject",this);
			}
		}
		else
		{
			working = 10;
			switchObject();
			Msi.addToDo("h:switchObject",this);
		}
	}
	
	public void standOn(NeCharacter ch)
	{
		if(working>0) return;
		
		if(properties.contains(NeProperty.InvisibleUntilTouched))
			turnVisible();
		
		if(properties.contains(NeProperty.SwitchableStepOn))
		{
			if(properties.contains(NeProperty.SwitchableDirectional))
			{
				int pos = variables.getInt("position");
				// In position 1 while going left, or in position 2 while going right, the
				// directional switch returns without switching.
				if(pos==1 && ch.goingLeft() || pos==2 && ch.goingRight()) pos=1;
				else pos=2;
				if(pos==1) return;
			}
			if(properties.contains(NeProperty.SwitchableByWeight))
			{
				int pos = variables.getInt("position");
				// Already pressed: renew the 20-frame hold instead of switching again.
				if(pos==2)
				{
					working = 20;
					return;
				}
			}
			working = 10;
			switchObject();
			Msi.addToDo("h:switchObject",this);
		}
		else if(properties.contains(NeProperty.DestructableStepOn))
		{
			// steppedon makes the delay start only on the first step. Later steps stop at the
			// working>0 guard until the counter runs out, and then act() runs the pending
			// destruct.
			if(!variables.getBoolean("steppedon",false))
			{
				working = variables.getInt("stepdelay",0);
				variables.put("steppedon",true);
			}
			if(working<=0) destruct();
			else
			{
				followPhysics = false;
				NeCommonAnimations.play((NeCommonAnimations)variables.get("stepdelay:anim"),this);
				variables.put("task","destruct");
			}
		}
		else if(properties.contains(NeProperty.ShortHideStepOn))
		{
			working = 10;
			shortHideObject();
			Msi.addToDo("h:shortHideObject",this);
		}
		else if(properties.contains(NeProperty.ShortDropStepOn))
		{
			working = 10;
			shortHideObject();
			Msi.addToDo("h:shortDropObject",this);
		}
	}
	
	private void shortDropObject()
	{
	}
	
	public void switchObject()
	{
		// Any position other than 1 becomes 1.
		int pos = variables.getInt("position");
		if(pos==1)
		{
			pos=2;
			region = (AtlasRegion)variables.get("region2");
		}
		else
		{
			pos=1;
			region = (AtlasRegion)variables.get("region1");
		}
		if(properties.contains(NeProperty.SwitchableOnce))
		{
			properties.remove(NeProperty.SwitchableHit);
			properties.remove(NeProperty.SwitchableJumpOn);
			properties.remove(NeProperty.SwitchableOnce);
			properties.remove(NeProperty.SwitchableStepOn);
			properties.remove(NeProperty.SwitchableByObjects);
			properties.remove(NeProperty.SwitchableByWeight);
			Msi.addToDo("deactivate:this",this);
		}
		// With both names set, onclick is queued on entering position 2 and onmouseover on going
		// back to 1. With only onclick, it is queued on every switch.
		if(variables.containsKey("onmouseover") && variables.containsKey("onclick"))
		{
			if(pos==2)
			Msi.addToDo(variables.getString("onclick",""),this);
			else
			Msi.addToDo(variables.getString("onmouseover",""),this);
		}
		else if(variables.containsKey("onclick"))
			Msi.addToDo(variables.getString("onclick",""),this);
		
		
		
		variables.put("position",pos);
	}
	
	private void shortHideObject()
	{
		// Extends the cooldown by both delays, counting 1 for each one that is unset.
		working+=variables.getInt("delay1",1)+variables.getInt("delay2",1);
		if(variables.containsKey("hide"))	
		{	
			NeCommonAnimations.play((NeCommonAnimations)variables.get("hide"),this,variables.getFloat("speed",1),variables.getInt("delay1",0));
			NeCommonAnimations.play(NeCommonAnimations.DisableNucleus,this,variables.getFloat("speed",1),variables.getInt("delay1",0));
		}
		if(variables.containsKey("show"))	
		{
			NeCommonAnimations.play((NeCommonAnimations)variables.get("show"),this,variables.getFloat("speed",1),variables.getInt("delay2",0));
			NeCommonAnimations.play(NeCommonAnimations.EnableNucleus,this,variables.getFloat("speed",1),variables.getInt("delay2",0));
		}
	}
	
	
	
	private void destructObject()
	{
		if(variables.containsKey("anim"))
		{
			NeCommonAnimations.play((NeCommonAnimations)variables.get("anim"),this);
			// Removing the key makes the animation play only once, even if destruct() runs again.
			variables.variables.removeKey("anim");
		}
	}

	int working;
	public void act(float v)
	{
		super.act(v);
		
		if(positionAccordingly) for(int i=0;i<images.size;i++)
		{
			MaImage im = images.get(i);
			im.setX(positionX()+shiftx.get(i));
			im.setY(positionY()+shifty.get(i));
			if(rotateAccordingly)
			im.setRotation(getRotation());			
		}
		// At rest the counter goes from 0 to -1 and back to 0 on every frame, so the negative
		// branch below runs each frame: a pending destruct task fires, and a weight switch left in
		// position 2 switches back. Example: after the last lieOn sets 10, the counter reaches 0
		// on the tenth frame and the switch is released on the eleventh.
		if(working>=0)
		{
			working--;
			if(working==0)
			{
				// A timed switch flips back when the counter set from switch:time runs out.
				// Example: switch:time 60 switches back on the 60th act() call.
				if(properties.contains(NeProperty.SwitchableTimed))
				{
					switchObject();
					Msi.addToDo("h:switchObject",this);
				}
			}
		}
		if(working<0)
		{
			working++;
			if(working==0)
			{
				if(variables.containsKey("task") && variables.getString("task","").equals("destruct"))
				destruct();
			}
			if(properties.contains(NeProperty.SwitchableByWeight))
			{
				if(variables.getInt("position")==2)
				{
					working=1;
					switchObject();
					Msi.addToDo("h:switchObject",this);
				}
			}
		}
		
	}
	
	@Override
    public void updatePosition()
	{
        if (nucleus != null && nucleus.body!= null && followPhysics) {
            setX(positionX());
            setY(positionY());
            // The body angle is in radians, so it is converted to degrees for the sprite.
            if(followPhysicsRotation) setRotation((float)Math.toDegrees(nucleus.body.getAngle()));
        }
    }
	
	
}
