package ixbevik.lib;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * A text of an interface screen, with the same events as MaInImage.
 */
public class MaInText extends MaText {

	public String title = "", click = "", focusin = "", focusout = "", load = "";

	public MaInText(String text, BitmapFont font){
		super(text, font);
	}

}
