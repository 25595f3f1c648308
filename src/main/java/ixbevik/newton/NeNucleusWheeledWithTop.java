/*
 * Adds a top fixture to the wheeled nucleus, tagged in setData() with a Top variant of the element
 * type, chosen the same way as the wheel's legs type.
 */
package ixbevik.newton;

import com.badlogic.gdx.physics.box2d.Fixture;

public class NeNucleusWheeledWithTop extends NeNucleusWheeled
{	
	Fixture top;
	
	@Override
	public void setData(NeElementType type,int additionalData,Object additionalData2)
	{
		super.setData(type,additionalData,additionalData2);
		if(top!=null)
		{
			NeElementType type2 = NeElementType.Top;
			if(type==NeElementType.Character) type2=NeElementType.CharacterTop;
			else if(type==NeElementType.Monster) type2=NeElementType.MonsterTop;
			top.setUserData(new NeElementData(type2,additionalData,additionalData2));
		}
	}
	
	public void disableTop()
	{
		// In Box2D a sensor fixture still reports contacts but no longer blocks other bodies, so
		// the top stops being solid.
		top.setSensor(true);
	}
	
}
