/*
 * Checks the options table built on a screen. Each row shows its preference as on or off, and the
 * music row sits below the sound row. A tap on a row is routed through the screen's touch hit
 * test, flips that row's label and writes the flipped value to the app's preferences store. The
 * store is cleared and seeded before the screen is built, so the labels start from known values.
 */
package ixbevik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import ixbevik.GLRunner;
import ixbevik.libese.App;

@RunWith(GLRunner.class)
public class MaOptionsScreenTest {

	/** Taps at the centre of a, as MaScreen.interfaceTouched does with a touch there. */
	static Actor tap(MaScreen s, Actor a) {
		// The point is the actor's centre, so it falls inside the actor's bounds whatever its
		// size; for a 100 by 40 actor at (50, 200) it is (100, 220).
		s.touch.set(a.getX() + a.getWidth() / 2, a.getY() + a.getHeight() / 2);
		return s.interfaceTouchedReact();
	}

	@Test
	public void tappingARowCyclesItAndWritesItsPreference() {
		App.width = 800; App.height = 1280; App.px = 0; App.py = 0;
		App.prefix = "ixbeviktest";
		Preferences p = Gdx.app.getPreferences(App.prefix + "pref");
		// Clearing first drops values from earlier runs, so soundOn is absent and the sound row
		// shows its default, on, while musicOn is seeded false.
		p.clear();
		p.putBoolean("musicOn", false);
		p.flush();

		// a screen that steps a hit option, as BNewGame does
		MaScreen s = new MaScreen(new App(null)) {
			@Override
			public void actionHitOption(MaOption b) {
				// Advances the option's position and passes the new value to update, which the
				// assertions below expect to flip both the label and the stored preference.
				b.update(++b.pos);
			}
		};
		s.font = new BitmapFont();
		Group g = new Group();
		s.stage.addActor(g);
		MaOptionsScreen o = new MaOptionsScreen(s);
		// Lays the table out into the group at a width of 800, matching App.width set above.
		o.draw(g, 800);

		MaOption sound = o.optionbuttons[0], music = o.optionbuttons[1];
		assertEquals("Sound: on", sound.text.label.getText().toString());
		assertEquals("Music: off", music.text.label.getText().toString());
		// In scene2d a lower y is lower on screen, so the music row sits below the sound row.
		assertTrue(music.getY() < sound.getY());

		// Each preference is read with the opposite of the value expected, so a key that was never
		// written fails the check instead of passing on its default.
		assertTrue(o.touched(tap(s, sound)));
		assertFalse(p.getBoolean("soundOn", true));
		assertEquals("Sound: off", sound.text.label.getText().toString());
		assertTrue(o.touched(tap(s, sound)));
		assertTrue(p.getBoolean("soundOn", false));
		assertTrue(o.touched(tap(s, music)));
		assertTrue(p.getBoolean("musicOn", false));
		assertEquals("Music: on", music.text.label.getText().toString());

		// a touch beside the table is not the table's
		s.touch.set(10, 10);
		assertFalse(o.touched(s.interfaceTouchedReact()));
		// Clearing and flushing again leaves no soundOn or musicOn behind in the shared
		// ixbeviktestpref store.
		p.clear();
		p.flush();
		s.dispose();
	}
}
