/*
 * Holds the settings for one kind of block. These are its NeBlockType, the empty string, the
 * toRemove count, two animation names, an optional start animation and out direction, plus a
 * delay, scale and shift. Each of the four constructors sets type, empty, toRemove, animationOne
 * and animationAll. They differ only in whether animationStart and out are passed. region2,
 * delayed, keepposition, scale and shift keep their field defaults.
 */
package ixbevik.newton;

public class NeSetBlock {

	public String empty;
	public NeBlockType type;
	public int toRemove;
	public String region2;
	/**
	 * Stays Top when built through either constructor that takes no out argument.
	 */
	public NeBlockOutType out = NeBlockOutType.Top;
	public NeCommonAnimations animationStart;
	public int delayed = 0;
	public String animationOne;
	public String animationAll;
	public boolean keepposition = false;
	/**
	 * Scale defaults to 1 and shift to 0, so a block whose fields are left untouched keeps its
	 * size and position.
	 */
	public float scalex = 1;
	public float scaley = 1;
	public float shiftx = 0;
	public float shifty = 0;

    public NeSetBlock (NeBlockType type, String empty, int toRemove, String animationOne, String animationAll) {
        this.type = type;
        this.empty = empty;
        this.toRemove = toRemove;
        this.animationOne = animationOne;
        this.animationAll = animationAll;
		// The constructors without an animationStart parameter set it to None explicitly.
		this.animationStart = NeCommonAnimations.None;
    }

    public NeSetBlock (NeBlockType type, String empty, int toRemove, String animationOne, String animationAll, NeBlockOutType out) {
        this.type = type;
        this.empty = empty;
        this.toRemove = toRemove;
        this.animationOne = animationOne;
        this.animationAll = animationAll;
		this.animationStart = NeCommonAnimations.None;
        this.out = out;
    }

    public NeSetBlock (NeBlockType type, String empty, int toRemove, String animationOne, String animationAll, NeCommonAnimations animationStart) {
        this.type = type;
        this.empty = empty;
        this.toRemove = toRemove;
        this.animationOne = animationOne;
        this.animationAll = animationAll;
		this.animationStart = animationStart;
    }

    public NeSetBlock (NeBlockType type, String empty, int toRemove, String animationOne, String animationAll, NeCommonAnimations animationStart, NeBlockOutType out) {
        this.type = type;
        this.empty = empty;
        this.toRemove = toRemove;
        this.animationOne = animationOne;
        this.animationAll = animationAll;
		this.animationStart = animationStart;
        this.out = out;
    }


}
