package ixbevik.lib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Text actor: a group holding one label, placed in the group's own coordinates by setup. The
 * label's colour is the text colour.
 */
public class MaText extends Group {

	public MaLabel label;

	/**
	 * A label that first draws its text in the shadow colour, shadowY lower, when shadow is set.
	 */
	public static class MaLabel extends Label {
		public Color shadow = null;
		public float shadowY = 0;
		private final Color tint = new Color();

		public MaLabel(CharSequence text, BitmapFont font){
			super(text, new LabelStyle(font, null));
		}

		@Override
		public void draw (Batch batch, float parentAlpha) {
			if(shadow != null){
				validate();
				BitmapFontCache cache = getBitmapFontCache();
				cache.tint(tint.set(shadow.r, shadow.g, shadow.b, shadow.a * getColor().a * parentAlpha));
				cache.setPosition(getX(), getY() - shadowY);
				cache.draw(batch);
			}
			super.draw(batch, parentAlpha);
		}
	}

	public MaText(String text, Color color, BitmapFont font){
		label = new MaLabel(text, font);
		label.setColor(color);
		addActor(label);
	}

	public MaText(String text, BitmapFont font){
		this(text, Color.WHITE, font);
	}

	public void setText(String text){
		label.setText(text);
	}

	public void setText(int value){
		label.setText(value);
	}

	/**
	 * The text gets the size wid x hei, and the label fills it, with the font scaled by
	 * textSizeX/Y.
	 */
	public void setup(float wid, float hei, float textSizeX, float textSizeY, int textAlign){
		setSize(wid, hei);
		label.setBounds(0, 0, wid, hei);
		label.setFontScale(textSizeX, textSizeY);
		label.setAlignment(textAlign);
	}

	public void addSequence(Action ... actions){
		SequenceAction a = Actions.sequence();
		for (int i=0; i<actions.length; i++) a.addAction(actions[i]);
		addAction(a);
	}

	public void hide(){
		getColor().a = 0;
	}

	/**
	 * As MaImage.finishandhide: runs the actions to their end, clears them and hides the text.
	 */
	public void finishandhide(){
		if(getActions().size != 0){
			act(10000);
			act(10000);
			clearActions();
		}
		getColor().a = 0;
	}

}
