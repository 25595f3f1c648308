/*
 * Flags that an NeActorPlus keeps in its EnumSet; a flag is either in the set or not, with no
 * value attached.
 */
package ixbevik.newton;

/**
 * Properties of an NeActorPlus (its properties set).
 */
public enum NeProperty{
	Attachable, ConstantAttachement, HasSomethingAttached,
	Bouncy, BouncyBall, BouncyBallDirectional,
	DestructableHit, DestructableJumpOn, DestructableStepOn, DestructableSurroundingsToo, DisableWhenEmptied,
	DontFollowArrows, IgnoreMonsterWalls, HitResistant, InvisibleUntilTouched, NoSlide, OneWay,
	ReturnsToAngle0, ReturnsToAngle90, SemiTransparent, Transparent,
	/**
	 * ShortDrop and ShortHide each come in three forms, Hit, JumpOn and StepOn, the same three
	 * triggers the Destructable flags use.
	 */
	ShortDropHit, ShortDropJumpOn, ShortDropStepOn, ShortHideHit, ShortHideJumpOn, ShortHideStepOn,
	SwitchableByObjects, SwitchableByWeight, SwitchableDirectional, SwitchableHit, SwitchableJumpOn,
	SwitchableOnce, SwitchableStepOn, SwitchableTimed,
	Wind, WindForce
}
