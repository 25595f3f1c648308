/*
 * Lists the kinds of item a board cell can hold. Its predicates group the constants into families
 * such as gems, fires, sand, keys, clouds, mushrooms, ghosts and butterflies, and set rules for
 * fire, explosions, movement and hits. get turns a dash-separated name into a constant.
 */
package ixbevik.stoneheart;

public enum StoneItemType
{
	None, SuperBlocker, Blocker, Blocker2, 
	Fire1, Fire2, 
	Stone, Grey, Cloud1, Cloud2, Cloud3, Cloud4, Cloud5, Cloud6, Hornet, Ghost1, Ghost2, Ghost3, Ghost4, Ghost5, Chains, 
	Butterfly1, Butterfly2, Butterfly3, Butterfly4, Butterfly5, Butterfly6, Butterfly7, Butterfly8, Butterfly9,
	Mushroom1, Mushroom2, Mushroom3, Mushroom4, Mushroom5, Mushroom6, Mushroom7, Mushroom8, Mushroom9,
	Sand1, Sand2, Sand3, Sand4, 
	Portal1A, Portal1B, Portal2A, Portal2B, Portal3A, Portal3B, Portal4A, Portal4B,
	Key1, Key2, Key3,  
	Bomb, BombSmall, Chainsaw, Ring, NormalStone, Sun, Drop, Brush, Gem1, Gem2, Gem3, Gem4, Gem5, Gem6, Gem7;
	
	public boolean isOverblocker()
	{
		return this == StoneItemType.Chains;
	}
	public int getGhostColor()
	{
		// Maps Ghost1 to Ghost5 onto 1 to 5; every other constant gives 0.
		return this == Ghost1?1:this == Ghost2?2:this == Ghost3?3:this == Ghost4?4:this == Ghost5?5:0;
	}
	public boolean isGem()
	{
		return this == Gem1 || this == Gem2 || this == Gem3 || this == Gem4 || this == Gem5 || this == Gem6 || this == Gem7;
	}
	public boolean isFlamable()
	{
		// Excludes only fires, clouds, keys, Ring and gems, so None and the blockers count as
		// flammable.
		return !isFire()&&!isCloud()&&!isKey()&&this!=Ring&&!isGem();
	}
	public boolean isFire()
	{		
		return this==Fire1||this==Fire2;
	}
	public boolean isSand()
	{
		return this==Sand1||this==Sand2||this==Sand3||this==Sand4;
	}
	public boolean isKey()
	{
		return (this==Key1||this==Key2||this==Key3);
	}	
	public boolean isCloud()
	{
		return this==Cloud1||this==Cloud2||this==Cloud3||this==Cloud4||this==Cloud5||this==Cloud6;
	}
	public boolean isMushroomBlocker()
	{
		return this==Mushroom1||this==Mushroom2||this==Mushroom3||this==Mushroom4||this==Mushroom5||this==Mushroom6
				||this==Mushroom7||this==Mushroom8||this==Mushroom9;
	}	
	public boolean isGhost()
	{
		return this == Ghost1 || this == Ghost2 || this == Ghost3 || this == Ghost4 || this == Ghost5;
	}

	/**
	 * Returns true if object is destroyed by explosions, false if it should stay intact.
	 */
	public boolean isDestroyedByExplosions()
	{
		// None, Blocker, Blocker2 and the gems survive; SuperBlocker is not excluded, so it
		// returns true.
		return this != None && this != Blocker && this != Blocker2 && !isGem(); 
	}
	public boolean isTransparent()
	{
		return this == None || this == Blocker || this == Blocker2 || this == Fire1 || this == Hornet || isGem(); 
	}	
	/** Move object under selected one? */
	public boolean isUnderMovable()
	{
		return isGem();
	}
	/** Returns true for stones that have no item */
	public boolean isMovable()
	{
		// Only None counts; canBeMoved also lets a Blocker2 through.
		return this == None;
	}
	
	public static StoneItemType get(String name)
	{
		// Takes the text between the first and second dash: "item-Bomb" and "x-Bomb-2" both give
		// Bomb. A name with no dash throws ArrayIndexOutOfBoundsException, and an unknown word
		// makes valueOf throw IllegalArgumentException.
		return StoneItemType.valueOf(name.split("\\-")[1]);
	}
	
	public boolean canBeMoved(int lives)
	{
		// && binds before ||, so None always passes, and Blocker2 passes only when lives ≤ 1:
		// lives 1 gives true, lives 2 gives false.
		return this == None || this == Blocker2 && lives <= 1;
	}

	public boolean removeBackWhenHit()
	{
		return this == Sand1;
	}

	public boolean isButterfly()
	{
		return this == StoneItemType.Butterfly1||this == StoneItemType.Butterfly2||this == StoneItemType.Butterfly3||this == StoneItemType.Butterfly4
				||this == StoneItemType.Butterfly5||this == StoneItemType.Butterfly6||this == StoneItemType.Butterfly7||this == StoneItemType.Butterfly8
				||this == StoneItemType.Butterfly9;
	}

	public void updatePosition()
	{

	}
	public boolean hittableOncePerFrame()
	{
		return isMushroomBlocker()||this==StoneItemType.Grey;
	}

	public boolean isPortal()
	{
		return this == StoneItemType.Portal1A||this==StoneItemType.Portal1B;
	}
}
