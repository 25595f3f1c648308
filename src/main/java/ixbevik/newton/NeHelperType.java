package ixbevik.newton;

/**
 * Level helpers NeLevelLoader expands into images.
 */
public enum NeHelperType{
	Image, Tile, TileDeep, TileDeepHorizontal, TileDeepSet
}
