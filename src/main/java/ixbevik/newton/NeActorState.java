package ixbevik.newton;

/**
 * States of a character or monster.
 */
public enum NeActorState{
	Normal, Standing, Jumping, Hitting, Hitting2, Invisible, Dead
}
