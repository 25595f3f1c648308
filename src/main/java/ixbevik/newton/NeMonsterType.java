package ixbevik.newton;

/**
 * Kinds of monster bodies (NeSetMonster).
 */
public enum NeMonsterType{
	Static, Dynamic, Kinematic, Pendulum, Mallet, Knife, KnifeStatic,
	Normal, NormalStatic, NormalKinematic, Flying, Hidable, HidableAndRollable, Ghost
}
