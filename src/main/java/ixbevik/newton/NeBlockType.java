package ixbevik.newton;

/**
 * Kinds of blocks (NeSetBlock): what pricks them, and whether a character passes through.
 */
public enum NeBlockType{
	DownHead, DownHeadHitable, Hitable, HitableTransparent, JumpOn, JumpOnHitable,
	Touchable, TouchableTransparent, TouchableTransparentTimerShort, TouchableTransparentTimerMedium, TouchableTransparentTimerLong;

	public boolean isTransparent(){
		return name().contains("Transparent");
	}
}
