/*
 * Carries the tag stored as Box2D body user data (element type, an int value and the owning actor)
 * plus checks that collision code runs against another element's tag. canStandOn decides footing
 * from the other element's type and its actor's state, and the wall checks narrow the type-level
 * ones in NeElementType for projectiles and monsters.
 */
package ixbevik.newton;

import com.badlogic.gdx.physics.box2d.Contact;

public class NeElementData{
	
	public NeElementType type; // type of element
	public int value;  // here we have some internal user data
	public Object actor; // actor owning the world body element 
	
	public NeElementData(NeElementType typev, int valuev, Object actorv){
		type = typev;
		value = valuev;
		actor = actorv;
	}
	
	/**
	 * Vector2.angle() gives degrees from 0 to 360, so this is true when the manifold normal points
	 * upward: (0, 1) gives 90 and passes, a sideways (1, 0) gives 0 and fails.
	 */
	public boolean contactIsFromAbove(Contact contact){ 
		if ((contact.getWorldManifold().getNormal().angle() > 0 ) && (contact.getWorldManifold().getNormal().angle() < 180 )){
			return true;
		}
		return false;
	}
	
	/**
	 * Types not named below, such as WallSlippery or Coin, give false, as do invisible monsters
	 * and Transparent objects.
	 */
	public boolean canStandOn(NeElementData onwhat, Contact contact){
		boolean result = false;
		
		if (onwhat.type == NeElementType.OneWayWall){
			result = contactIsFromAbove(contact);
		} else {
			if (onwhat.type == NeElementType.Monster){
				if (onwhat.actor instanceof NeMonster){
					NeMonster monster = (NeMonster)onwhat.actor;
					if (monster.state == NeActorState.Invisible){
						return result;
					}
				}
			}
			
			if (onwhat.type == NeElementType.Object){
				if (onwhat.actor instanceof NeObject){
					NeObject object = (NeObject)onwhat.actor;
					if (object.properties.contains(NeProperty.Transparent)){
						return result;
					}
				}
				result = true;				
			} else if ((onwhat.type == NeElementType.Wall) || 
					(onwhat.type == NeElementType.WallNoSlide) || 
					(onwhat.type == NeElementType.Character) || 
					(onwhat.type == NeElementType.Monster) || 
					(onwhat.type == NeElementType.Movable) || 
					(onwhat.type == NeElementType.Block)) {
				
				result = true;
			}
		}
		
		return result; 
	}
	

	/**
	 * Unlike NeElementType.isWall, this counts OneWayWall and leaves out characters, monsters and
	 * movables.
	 */
	public boolean isWall(){
		return type == NeElementType.Wall || type == NeElementType.Wall || 
				type == NeElementType.OneWayWall || type == NeElementType.WallSlippery ||
				type == NeElementType.WallNoSlide;
	}
	
	public boolean isWallForProjectile(){
		return type == NeElementType.Wall || 
				type == NeElementType.WallNoSlide || type == NeElementType.WallSlippery;
	}
	
	public boolean isWallForMonster(){		
		
		// semi-transparent objects let monsters pass
		
		if (type == NeElementType.Object){
			if (actor != null){
				// For Object elements actor must be an NeObject, or this cast throws.
				NeObject obj = (NeObject)actor;
				if (obj.properties.contains(NeProperty.SemiTransparent)){
					return false;
				}
			}
		}
		
		return type.isWallForMonster();
	}
	
}
