package ixbevik.stoneheart;

/**
 * A numbered waypoint for the ghosts of one colour, read from a level's target-<color>-<nr> image.
 * Ghosts go to the unused target of their colour with the lowest nr.
 */
public class StoneTarget
{
	public int nr;
	/** 0 the main map, 1 and 2 the spare maps. */
	public int map;
	public int color;
	public int posx, posy;
	public boolean used;
}
