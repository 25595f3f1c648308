package ixbevik.lib.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;

import ixbevik.FakeInput;
import ixbevik.GLRunner;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaScreen;
import ixbevik.libese.App;

@RunWith(GLRunner.class)
public class MaLevelMapTest {

	FakeInput finger;

	/** One frame of the select-level screen with the finger at (x, y) in window pixels. */
	void frame(MaLevelMap map, MaScreen s, boolean down, int x, int y) {
		finger.touched = down;
		finger.x = x;
		finger.y = y;
		map.touchMap(s.touch, s);
	}

	static MaImage image(float x, float y) {
		MaImage i = new MaImage();
		i.setBounds(x, y, 100, 100);
		return i;
	}

	@Test
	public void dragsWithinItsLimitsAndKeepsItsPositionAcrossSaveAndLoad() {
		Input input = Gdx.input;
		// the finger, in place of the window's input
		finger = new FakeInput(input);
		Gdx.input = finger.as(Input.class);
		try {
			App.width = 800; App.height = 1280;
			App app = new App(null);
			MaScreen s = new MaScreen(app);
			app.screen = s;
			// the 480x768 window shows the whole 800x1280 design: one pixel is 5/3 units
			app.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

			MaLevelMap map = new MaLevelMap();
			map.clear(s, false);
			// a map of 1600 x 2100
			map.group.addActor(image(0, 0));
			map.group.addActor(image(1500, 2000));
			map.init(s);
			assertEquals(0, map.group.getX(), 0.01f);
			assertEquals(0, map.group.getY(), 0.01f);

			// the finger goes 60 px left and 30 px up: the map goes 100 left, but not up past its bottom
			frame(map, s, true, 300, 400);
			frame(map, s, true, 270, 385);
			frame(map, s, true, 240, 370);
			assertEquals(-100, map.group.getX(), 0.01f);
			assertEquals(0, map.group.getY(), 0.01f);
			// lifted and put down elsewhere: no jump
			frame(map, s, false, 240, 370);
			frame(map, s, true, 400, 100);
			assertEquals(-100, map.group.getX(), 0.01f);
			// far to the left and down: stops at the right and top ends of the map
			frame(map, s, true, 0, 700);
			frame(map, s, true, -900, 1500);
			assertEquals(-800, map.group.getX(), 0.01f);
			assertEquals(-820, map.group.getY(), 0.01f);
			frame(map, s, true, -870, 1500);
			assertEquals(-750, map.group.getX(), 0.01f);
			frame(map, s, false, 0, 0);

			Preferences p = Gdx.app.getPreferences("ixbeviktestmap");
			map.save(p, "");
			MaLevelMap map2 = new MaLevelMap();
			map2.load(p, "");
			assertEquals(-750, map2.group.getX(), 0.01f);
			assertEquals(-820, map2.group.getY(), 0.01f);
			// the loaded position holds when the map is drawn again
			map2.clear(s, true);
			map2.group.addActor(image(0, 0));
			map2.group.addActor(image(1500, 2000));
			map2.init(s);
			assertEquals(-750, map2.group.getX(), 0.01f);
			assertEquals(-820, map2.group.getY(), 0.01f);
			p.clear();
			p.flush();
			s.dispose();
		} finally {
			Gdx.input = input;
		}
	}
}
