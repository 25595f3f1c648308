package ixbevik.newton;

/**
 * The moves a player's input asks of NeActor.move.
 */
public enum NeMoveType{
	WalkLeft, WalkRight, WalkUp, WalkDown, NoMove, NoButton,
	JumpUp, JumpHeld, UnJump,
	Hit, HitHeld, UnHit,
	Hit2, Hit2Held, UnHit2
}
