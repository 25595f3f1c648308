package ixbevik.stoneheart;

/**
 * How a level gives its stars. UnderStars: star cells under the stones, hit to uncover them.
 */
public enum StoneStarring
{
	UnderStars;
}
