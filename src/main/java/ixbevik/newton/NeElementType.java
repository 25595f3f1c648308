/*
 * Lists the kinds of physics elements and groups them through predicates that collision code asks
 * of a type. Most groupings are fixed sets, but isSlideWall reads the global
 * NeSettings.slideOnBlocks on each call, and isWallForMonster builds on isWall. isWall,
 * isWallForLegs and isWallForLegsAndAutomove nest, each adding types to the one before.
 */
package ixbevik.newton;

public enum NeElementType{
	
	Block, 	// i.e. blue block
	
	BlockLegs, // counterpart of block
	
	Character, // Main character
	CharacterTop, // top nucleus of main character
	CharacterLegs, // legs nucleus of main character
	
	CharacterBubble,
	CharacterBubbleLegs,
	
	Coin, // Coin to pick up
	Collectable, // anything that can be just picked up
	Top,
	Legs,
	Monster,
	MonsterTop,
	MonsterLegs,
	Movable,
	
	OneWayWall, // creates platform
	PlaceHidden,
	PlaceFinish, 
	
	CharacterProjectile,
	MonsterProjectile,
	MonsterProjectileSemiTransparent,
	MonsterProjectileTransparent,	
	Sensor,
	Wall,
	
	WallNoSlide,
	WallSlippery,
	WallAutomove,

	Arrow,
	ArrowDouble,
	ArrowStop,
	ArrowStopStop,
	ArrowDoubleStop,
	ArrowRound,
	ArrowCurve,
	ArrowField,
	ArrowEye,
	ArrowX2,
	ArrowX3,
	ArrowX4,
	ArrowD2,
	ArrowD3,
	ArrowD4,
	ArrowIgnore,
	
	MonsterBarrier,
	
	Object,
	
	Transparent,
	TransparentToCharacter,
	TransparentToCharacterAndMonsters,
	
	CameraBorder,
	Teleport,
	Exit,
	
	Water,
	QuickSand,
	
	ActionBarrier,

	ActionItem,
	
	FlyingCarpet,
	RunningAnimal, 
	
	Detector;
	
	/**
	 * With slideOnBlocks false the set is Wall, Movable and WallSlippery; with it true, Block and
	 * Object join and WallSlippery drops out.
	 */
	public boolean isSlideWall(){
		boolean result = false;
		if (NeSettings.slideOnBlocks == false){
			if ((this == NeElementType.Wall) || (this == NeElementType.Movable) || (this == NeElementType.WallSlippery) ){
				return true;
			}
		} else {
			if ((this == NeElementType.Wall) || (this == NeElementType.Movable) || (this == NeElementType.Block) || (this == NeElementType.Object) ){
			return true;
			}
		}
		return result;
	}

	public boolean isWallForMonster(){	
		boolean result = false;
		// These three are rejected before the isWall test, so Character and CharacterTop never
		// block monsters, while Monster and MonsterTop still do.
		if ((this == NeElementType.CharacterTop) || (this == NeElementType.Character) || (this == NeElementType.WallAutomove)){
			return false;
		}
		
		// Beyond the isWall set, monsters are also stopped by OneWayWall, Block, BlockLegs, Object
		// and MonsterBarrier.
		if (isWall()){ 
			
			return true; 
		} else if ((this == NeElementType.OneWayWall) ||  
				(this == NeElementType.Block ) || (this == NeElementType.BlockLegs) || 
				(this == NeElementType.MonsterTop) || (this == NeElementType.Object) ||
				(this == NeElementType.MonsterBarrier) || (this == NeElementType.WallSlippery)){ 
			return true; 
		}
		return result;
	}

	/**
	 * Includes characters, monsters and Top pieces, not just walls; OneWayWall and Object are left
	 * out.
	 */
	public boolean isWall(){
		return ((this == NeElementType.Wall ) || (this == NeElementType.WallNoSlide) || 
				(this == NeElementType.Character) || (this == NeElementType.Monster) || 
				(this == NeElementType.MonsterTop) || (this == NeElementType.Movable) ||
				(this == NeElementType.Top) || (this == NeElementType.CharacterTop) || (this == NeElementType.WallSlippery) );
	}

	/**
	 * Every isWall type plus OneWayWall and Object.
	 */
	public boolean isWallForLegs(){
		return ((this == NeElementType.Wall ) || (this == NeElementType.OneWayWall) || (this == NeElementType.WallNoSlide) || 
				(this == NeElementType.Character) || (this == NeElementType.Monster) || 
				(this == NeElementType.MonsterTop) || (this == NeElementType.Movable) ||
				(this == NeElementType.Top) || (this == NeElementType.CharacterTop) || (this == NeElementType.WallSlippery) ||
				(this == NeElementType.Object));
	}
	
	/**
	 * The main character's body, top and legs, in both plain and bubble forms.
	 */
	public boolean isCharacter(){
		return ((this == NeElementType.Character ) || (this == NeElementType.CharacterBubble) || 
				(this == NeElementType.CharacterLegs) || (this == NeElementType.CharacterBubbleLegs) || (this == NeElementType.CharacterTop));
	}

	/**
	 * Adds only WallAutomove, which isWallForMonster rejects.
	 */
	public boolean isWallForLegsAndAutomove(){
		return ((isWallForLegs()) || (this == NeElementType.WallAutomove   ));
	}
	
	/**
	 * True for every constant whose name starts with Arrow, all sixteen of them.
	 */
	public boolean isArrow(){
		return (
			(this == NeElementType.Arrow) ||
			(this == NeElementType.ArrowDouble) ||
			(this == NeElementType.ArrowStop) ||
			(this == NeElementType.ArrowStopStop) ||
			(this == NeElementType.ArrowDoubleStop) ||
			(this == NeElementType.ArrowRound) ||
			(this == NeElementType.ArrowCurve) ||
			(this == NeElementType.ArrowField) ||
			(this == NeElementType.ArrowEye ) ||
			(this == NeElementType.ArrowX2) ||
			(this == NeElementType.ArrowX3) ||
			(this == NeElementType.ArrowX4) ||
			(this == NeElementType.ArrowD2) ||
			(this == NeElementType.ArrowD3) ||
			(this == NeElementType.ArrowD4) ||
			(this == NeElementType.ArrowIgnore) 
		 );
	}
	
}
