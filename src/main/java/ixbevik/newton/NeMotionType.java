/*
 * Names the behaviours of moving monsters and elements; the constants carry no fields or methods,
 * so each behaviour is known only by its name.
 */
package ixbevik.newton;

/**
 * Behaviours of NeMotion (monsters and moving elements).
 */
public enum NeMotionType{
	Walk, WalkAround, WalkGhost, WalkWithPauses,
	WalkAndJump, WalkAndJumpOnScreen, WalkAndJumpAtCharacter, WalkAndFall, WalkAndFallOnScreen,
	WalkAndDash, WalkAndRoll, WalkAndShoot, WalkAndShootOnSight,
	SitAndDash, SitAndJump, SitAndJumpUp, SitAndJumpFreq, SitAndShoot, SitAndShootOnSight,
	/**
	 * Constants are grouped by kind of movement: walking, sitting, then following and flying.
	 */
	Swim, Swing, FloatLeftOnSight, OffUntilClose, FlipToCharacter,
	FollowWall, FollowWallRotate, FollowArrows,
	FlyLeftRight, FlyUpDown, FlyAround, FlyAroundNarrower, FlyAroundWider, FlyAroundWiderGhost,
	FlyAroundWiderGhostShoot, FlyAndAttack, FlyAway, FlyChase
}
