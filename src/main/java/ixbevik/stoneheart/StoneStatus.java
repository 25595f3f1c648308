package ixbevik.stoneheart;

/**
 * Life of a Stone. Its ordinal is saved (Stone.save), so new constants go at the end.
 */
public enum StoneStatus
{
	InPlay;
}
