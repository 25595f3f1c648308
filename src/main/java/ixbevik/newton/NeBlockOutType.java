package ixbevik.newton;

/**
 * Where the things inside a block come out.
 */
public enum NeBlockOutType{
	Top, RandomlyToCharacter
}
