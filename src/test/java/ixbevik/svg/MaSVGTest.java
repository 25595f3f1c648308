/*
 * Tests that an SVG layout becomes scene actors and named zones. Each test writes the shared SVG
 * string to a temporary file and loads it through a Screen subclass whose getRegion hands back a 4
 * x 4 texture region under any requested name. The expected positions follow from composing each
 * element's transforms and flipping y against the 800-pixel height. The second test loads the same
 * bytes as a .pak and then asks for the screen by base name.
 */
package ixbevik.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import ixbevik.GLRunner;
import ixbevik.lib.MaFileCache;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaScreen;
import ixbevik.lib.simple.MsiBorder;
import ixbevik.libese.App;

@RunWith(GLRunner.class)
public class MaSVGTest {

	/**
	 * Covers a layer shift, a nested translate-and-scale group, a mirroring scale, a rotation
	 * about a point, two-line text, a titled rect and an untitled path.
	 */
	static final String SVG = "<svg xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'"
		+ " xmlns:inkscape='http://www.inkscape.org/namespaces/inkscape' xmlns:sodipodi='http://sodipodi.sourceforge.net/DTD/sodipodi-0.dtd'"
		+ " width='480px' height='800px' viewBox='0 0 480 800'>\n"
		+ "<g inkscape:groupmode='layer' inkscape:label='buttons' transform='translate(0,-200)'>\n"
		+ " <g transform='translate(100,300) scale(2)'><title>menu</title>\n"
		+ "  <image xlink:href='gfx/play.png' x='10' y='20' width='40' height='30' onclick='play' onload='opacity50'><title>_play</title></image>\n"
		+ " </g>\n"
		+ " <image xlink:href='arrow.png' x='0' y='0' width='50' height='20' transform='scale(-1,1) translate(-300,400)'><title>_back</title></image>\n"
		+ " <image xlink:href='star.png' x='200' y='500' width='40' height='40' transform='rotate(90,220,520)'/>\n"
		+ "</g>\n"
		+ "<text x='240' y='100' style='font-size:40px;text-anchor:middle;fill:#ff0000'><title>_score</title>"
		+ "<tspan sodipodi:role='line' x='240' y='100'>Sc</tspan><tspan sodipodi:role='line' x='240' y='150'>ore</tspan></text>\n"
		+ "<rect x='10' y='700' width='100' height='50' style='fill:#00ff00'><title>zone2</title></rect>\n"
		+ "<path d='m 0,0 10,0 0,10 z'/>\n"
		+ "</svg>\n";

	static class Screen extends MaScreen {
		Texture texture;

		/**
		 * Setting App.width and App.height to 480 x 800, the viewBox size, keeps the expected
		 * coordinates free of any design-size scaling.
		 */
		Screen() {
			super(new App(null));
			App.width = 480;
			App.height = 800;
			font = new BitmapFont();
			Pixmap p = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
			texture = new Texture(p);
			p.dispose();
		}

		@Override
		public TextureAtlas.AtlasRegion getRegion(String n) {
			TextureAtlas.AtlasRegion r = new TextureAtlas.AtlasRegion(texture, 0, 0, 4, 4);
			r.name = n;
			return r;
		}
	}

	static File write(String name) throws Exception {
		// The nanoTime part keeps names from colliding between tests and runs.
		File f = new File(System.getProperty("java.io.tmpdir"), "masvgtest-" + System.nanoTime() + name);
		f.deleteOnExit();
		Gdx.files.absolute(f.getPath()).writeString(SVG, false, "UTF-8");
		return f;
	}

	@Test
	public void buildsTheInterfaceFromAnSVG() throws Exception {
		Screen s = new Screen();
		Group g = new Group();
		s.loadSVGScreen(write(".svg").getPath(), g);

		// Four actors come from the three images and the text; the rect and the path add none.
		assertEquals(4, g.getChildren().size);

		// a nested scaled group in a shifted layer
		MaInImage play = (MaInImage) g.getChildren().get(0);
		assertSame(play, s.specialElements.get("_play"));
		assertEquals("play", ((TextureAtlas.AtlasRegion) play.region).name);
		// Worked: x = 100 + 2·10 = 120; the top is −200 + 300 + 2·20 = 140 and the height 2·30 =
		// 60, so the bottom y is 200 and screen y is 800 − 200 = 600.
		assertEquals(120, play.getX(), 0.01f);
		assertEquals(600, play.getY(), 0.01f);
		assertEquals(80, play.getWidth(), 0.01f);
		assertEquals(60, play.getHeight(), 0.01f);
		assertEquals(0, play.getRotation(), 0.01f);
		assertEquals("play", play.click);
		assertEquals("", play.focusout);
		assertEquals(Touchable.enabled, play.getTouchable());
		// onload ran
		assertEquals(0.5f, play.getColor().a, 0.001f);

		// scale(-1,1) mirrors the width
		MaInImage back = (MaInImage) s.specialElements.get("_back");
		// scale(-1,1) after translate(-300,...) maps x to 300 − x, so the image spans 250 to 300.
		// In y it spans 0 + 400 − 200 = 200 to 220, so screen y is 800 − 220 = 580.
		assertEquals(250, back.getX(), 0.01f);
		assertEquals(580, back.getY(), 0.01f);
		assertEquals(-50, back.getRealWidth(), 0.01f);
		assertEquals(20, back.getHeight(), 0.01f);
		assertEquals(0, back.getRotation(), 0.01f);

		// turned clockwise on screen about its centre, and not clickable
		MaInImage star = (MaInImage) g.getChildren().get(2);
		// The rotation centre (220,520) is the image's centre, so the box stays put: y 500 − 200 =
		// 300 to 340 gives screen y 460. SVG's clockwise 90 becomes −90 in y-up coordinates.
		assertEquals(200, star.getX(), 0.01f);
		assertEquals(460, star.getY(), 0.01f);
		assertEquals(-90, star.getRotation(), 0.01f);
		assertEquals(20, star.getOriginX(), 0.01f);
		assertEquals("", star.title);
		assertEquals(Touchable.disabled, star.getTouchable());

		// a text centred on its anchor, one line a tspan, its colour and size
		MaInText score = (MaInText) s.specialElements.get("_score");
		assertSame(score, g.getChildren().get(3));
		assertEquals("Sc\nore", score.label.getText().toString());
		assertEquals(Color.RED, score.label.getColor());
		assertEquals(240, score.getX() + score.getWidth() / 2, 0.01f);
		assertTrue(score.getWidth() > 0);
		assertEquals(40, score.getHeight(), 0.01f);
		// Baseline 100 becomes 700 on screen, less 0.15 of the 40px font size: 694.
		assertEquals(800 - 100 - 0.15f * 40, score.getY(), 0.01f);

		// a titled rect is a zone; the path adds nothing
		MsiBorder zone = s.specialZones.get("zone2");
		assertEquals(10, zone.x, 0.01f);
		// Screen y is 800 − (700 + 50) = 50.
		assertEquals(50, zone.y, 0.01f);
		assertEquals(100, zone.width, 0.01f);
		assertEquals(50, zone.height, 0.01f);
		assertEquals(1, s.specialZones.size());
	}

	@Test
	public void readsTheCachedPakForm() throws Exception {
		File pak = write(".pak");
		// Strips the four characters of ".pak" so loadScreen gets the extensionless base path.
		String base = pak.getPath().substring(0, pak.getPath().length() - 4);
		MaFileCache.clear();
		MaFileCache.load(pak.getPath());
		Screen s = new Screen();
		Group g = new Group();
		// no .svg of that name exists: the .pak bytes are read as the document
		s.loadScreen(base, g);
		assertEquals(4, g.getChildren().size);
		assertTrue(s.specialElements.get("_play") instanceof MaInImage);
	}
}
