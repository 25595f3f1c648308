package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import ixbevik.libese.App;

/**
 * The options table of a screen: one row (MaOption) per option, from the given y downwards,
 * centred. The base rows are the sound and music switches; a game adds its own rows in
 * actionAddOtherOptions and changes the look in actionUpdatePrefs. A tapped row goes to the
 * screen's actionHitOption.
 */
public class MaOptionsScreen {

	public MaScreen game;
	/** Number of rows. */
	public int count = 2;
	public MaOption[] optionbuttons = new MaOption[0];

	public MaOptionsScreen(MaScreen game){
		this.game = game;
	}

	public void actionUpdatePrefs(MaOptionPrefs prefs){
	}

	/**
	 * Adds rows from index i on; returns the index after the last one added.
	 */
	public int actionAddOtherOptions(int i, Group grTable, MaOptionPrefs prefs){
		return i;
	}

	public void draw(Group grTable, float y){
		MaOptionPrefs prefs = new MaOptionPrefs();
		prefs.font = game.font;
		prefs.width = 560;
		prefs.height = 70;
		prefs.jumpy = -1.3f;
		prefs.x = -1;
		prefs.y = y;
		actionUpdatePrefs(prefs);
		if (prefs.x == -1) prefs.x = (App.width - prefs.width)/2;

		optionbuttons = new MaOption[count];
		int i = 0;
		optionbuttons[i] = game.addOptionButton(grTable, new MaOption(), i, prefs, MaFieldType.Boolean, "soundOn", new String[]{game.app.gl("Sound: on"), game.app.gl("Sound: off")}, new String[]{"true", "false"}, "true");
		i++;
		optionbuttons[i] = game.addOptionButton(grTable, new MaOption(), i, prefs, MaFieldType.Boolean, "musicOn", new String[]{game.app.gl("Music: on"), game.app.gl("Music: off")}, new String[]{"true", "false"}, "true");
		i++;
		actionAddOtherOptions(i, grTable, prefs);
	}

	/**
	 * True when a is one of the rows; the row is then handed to the screen.
	 */
	public boolean touched(Actor a){
		for (MaOption o : optionbuttons){
			if (o != null && o == a){
				game.actionHitOption(o);
				return true;
			}
		}
		return false;
	}

}
