package ixbevik.newton;

/**
 * Sounds the engine asks the game for through playSound(NeSoundType, Object).
 */
public enum NeSoundType{
	BlockDestruct, BlockEmpty, BlockHit, Bounce, BubbleCreate, BubblePop,
	CharacterDeath, CharacterHitsWall, CharacterHurt, CharacterLands,
	CollectCoin, CollectDoubleJump, Destruct, Life,
	MonsterAttack, MonsterJump, MonsterOff, MonsterOn, MonsterShoot,
	ProjectileRemove, ProjectileRemoveFast, SandStart, ShowHiddenPassage, Teleport,
	UnBubble, WaterStart, Whoosh, WindForce, WindForceSmall
}
