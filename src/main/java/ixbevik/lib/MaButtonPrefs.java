package ixbevik.lib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;

/**
 * Look and place of a row of buttons, read by MaScreen.setButton. A width or height of -1 takes
 * the region's size times stretchX/Y; button i is moved by jumpx/jumpy button sizes.
 */
public class MaButtonPrefs {
	public String back = "button";
	public float width = -1, height = -1;
	public float stretchX = 1, stretchY = 1;
	public float x = 0, y = 0;
	public float jumpx = 0, jumpy = 0;
	public float textX = 0, textY = 0;
	public float textSizeX = 1, textSizeY = 1;
	public int textAlign = Align.center;
	public Color color = Color.WHITE;
	public BitmapFont font;
}
