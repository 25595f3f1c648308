package ixbevik.brik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import ixbevik.GLRunner;
import ixbevik.lib.MaImage;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaText;

/**
 * BRIK's tuning shop and level editor, run as the device stand-in runs BApp: one finger tapping
 * the screens' buttons, frames advanced through the screen's update.
 */
@RunWith(GLRunner.class)
public class BrikShopEditorTest {
	Play p;
	BNewGame game;

	@Before
	public void setUp() {
		Play.clear();
		BrikEditor.episode = 1;
		BrikEditor.level = 1;
	}

	@After
	public void tearDown() {
		if (p != null) {
			p.app.dispose();
			p.close();
		}
		Gdx.files.local("e1l1.brik").delete();
	}

	void start() {
		p = new Play();
		game = p.game;
	}

	/** Taps the button on the stage whose click is the action. */
	void tap(String click) {
		p.tap(button(click, null));
	}

	/** The top touchable image on the stage whose click is the action (and region, if given). */
	MaInImage button(String click, String region) {
		MaInImage found = Play.find(game.stage.getRoot(), click, region);
		if (found == null) fail("no button " + click + " " + region);
		return found;
	}

	static String name(MaImage i) {
		return i.region.toString();
	}

	String text(String title) {
		return ((MaText)game.specialElements.get(title)).label.getText().toString();
	}

	/** From the main screen through the first galaxy's map to its tuning shop. */
	void openShop() {
		tap("newgame");
		tap("galaxy-1");
		tap("level-s1");
		assertEquals("tuningshop", game.round);
	}

	boolean locked(int paddle) {
		return Gdx.app.getPreferences("brpref").getBoolean("uPaddle" + paddle, true);
	}

	@Test
	public void aLockedPaddleIsBoughtWithGemsOnlyWhenThereAreEnough() {
		Gdx.app.getPreferences("breasyprogress").putInteger("l1", 1).putInteger("s1", -1).flush();
		start();
		game.saveCLong("ggm", 600);
		openShop();
		assertEquals("600", text("_gems"));
		assertTrue(game.specialElements.get("_lockpaddle3").isVisible());

		// paddle 2 costs 10000: the dialog only informs
		tap("paddle2");
		assertNull(Play.find(game.stage.getRoot(), "askyes", null));
		tap("askok");
		assertEquals(600, game.loadCLong("ggm", 0));
		assertTrue(locked(2));
		assertEquals(0, game.currentPaddle);

		// paddle 3 costs 500
		tap("paddle3");
		tap("askyes");
		assertEquals(100, game.loadCLong("ggm", 0));
		assertFalse(locked(3));
		assertEquals(3, game.currentPaddle);
		assertEquals(3, Gdx.app.getPreferences("brpref").getInteger("currentPaddle", 0));
		// the shop shows what was bought
		assertEquals("100", text("_gems"));
		assertFalse(game.specialElements.get("_lockpaddle3").isVisible());
		assertSame(game.getRegion("buttonlight"), ((MaImage)game.specialElements.get("_paddle3")).region);
	}

	@Test
	public void anUnlockedPaddleIsChosenAtOnceAndIsTheOnePlayed() {
		Gdx.app.getPreferences("breasyprogress").putInteger("l1", 1).putInteger("s1", -1).flush();
		Gdx.app.getPreferences("brpref").putBoolean("uPaddle4", false).flush();
		start();
		openShop();
		tap("paddle4");
		assertNull(Play.find(game.stage.getRoot(), "askyes", null));
		assertEquals(4, game.currentPaddle);
		assertEquals(4, Gdx.app.getPreferences("brpref").getInteger("currentPaddle", 0));
		assertSame(game.getRegion("buttonlight"), ((MaImage)game.specialElements.get("_paddle4")).region);

		tap("back");
		tap("level-l1");
		assertEquals("game", game.round);
		int parts = 0;
		for (Slot s : game.paddle.skeleton.getSlots()) {
			if (!(s.getAttachment() instanceof RegionAttachment)) continue;
			RegionAttachment r = (RegionAttachment)s.getAttachment();
			assertSame(r.getName(), game.atlas2.findRegion(r.getName().replace("paddle-", "paddle4-")), r.getRegion());
			parts++;
		}
		assertTrue(parts > 0);
	}

	/** The editor's screen for level 1 of episode 1, from the main screen. */
	void openEditor() {
		tap("newgame");
		tap("screen-editormenu");
		assertEquals("editormenu", game.round);
		tap("editor-level1");
		assertEquals("editorlevel", game.round);
		tap("editor-edit");
		assertEquals("editoredit", game.round);
	}

	/** The images the editor holds in its grid, as saved. */
	String bricks() {
		String s = game.editor.saveToString();
		return s.substring(s.indexOf("grid|"), s.indexOf("brikend|"));
	}

	@Test
	public void anEditedLevelIsSavedAndReopenedAsSaved() {
		start();
		openEditor();
		p.tap(button("editor-selectthis-brick", "brik-red"));
		tap("editor-g|3|2");
		tap("editor-g|5|2");
		// turned upright it covers (8, 6) and the cell above
		tap("editor-rotate");
		tap("editor-g|8|6");
		assertSame(game.editor.bricks[8][6], game.editor.bricks[8][5]);
		tap("editor-eraser");
		tap("editor-g|5|2");
		assertNull(game.editor.bricks[5][2]);
		assertNull(game.editor.bricks[6][2]);
		// a one-cell brick, flipped
		tap("editor-select2");
		p.tap(button("editor-selectthis-tbrick", "brik-red-t"));
		tap("editor-flipx");
		tap("editor-g|14|4");
		assertTrue(game.editor.bricks[14][4].image.fx);

		// stars: a second tap on the star tool moves on to the next kind; the fourth star is refused
		tap("editor-select4");
		tap("editor-selectstar");
		tap("editor-selectstar");
		assertEquals("editor-star2", name(button("editor-selectstar", null)));
		for (int i = 0; i < 4; i++) tap("editor-g|" + (2 + 3*i) + "|12");
		assertEquals(2, game.editor.bricks[2][12].image.type);
		assertNull(game.editor.bricks[11][12]);

		// a ring on the top row: the eight outer slots and an inner one picked green; those
		// pointing up off the grid are dimmed
		tap("editor-select3");
		p.tap(button("editor-selectcolor", "brik-green"));
		p.tap(button("editor-selectcircle", null));
		tap("editor-g|11|0");
		EditorCIRCLES ring = game.editor.brickcircles[11][0];
		int green = 0, dimmed = 0;
		for (MaImage c : ring.circles) {
			if (name(c).equals("brik-green-rr")) green++;
			if (c.getColor().a < 0.5f) dimmed++;
		}
		assertEquals(9, ring.circles.size);
		assertEquals(1, green);
		assertEquals(5, dimmed);

		tap("editor-changegoal");
		tap("editor-select4");
		tap("editor-ghost4");
		tap("editor-ghost4");
		tap("editor-save");
		assertEquals("e1l1.brik", Gdx.app.getPreferences("breditor").getString("e1l1", ""));
		assertTrue(Gdx.files.local("e1l1.brik").exists());
		assertEquals(-1, game.loadLevelStatus(11, 'e'));
		String saved = bricks();

		// exit asks for a second tap
		tap("editor-exit");
		assertEquals("editoredit", game.round);
		tap("editor-exitsure");
		assertEquals("editormenu", game.round);
		assertSame(game.getRegion("greenlevel"), ((MaImage)game.specialElements.get("_level1")).region);
		tap("editor-level1");
		tap("editor-edit");
		assertEquals(saved, bricks());
		assertSame(game.stage, game.editor.bricks[8][6].image.getStage());
		assertEquals("brik-red", name(game.editor.bricks[8][6].image));
		assertEquals(2, game.editor.bricks[2][12].image.type);
		assertEquals("CLEAR 100%", text("_goalpercentage"));
		assertEquals("2", text("_ghost4"));

		// reset asks for a second tap, then empties the grid
		tap("editor-reset");
		assertNotNull(game.editor.bricks[8][6]);
		tap("editor-resetsure");
		assertNull(game.editor.bricks[8][6]);
		assertNull(game.editor.brickcircles[11][0]);
	}

	/** A level of two bricks, a star, goal 100% and two ghosts of slot 4, saved. */
	void editLevel() {
		openEditor();
		p.tap(button("editor-selectthis-brick", "brik-red"));
		tap("editor-g|3|2");
		tap("editor-g|9|2");
		tap("editor-select4");
		tap("editor-selectstar");
		tap("editor-g|11|10");
		tap("editor-changegoal");
		tap("editor-ghost4");
		tap("editor-ghost4");
		tap("editor-save");
	}

	@Test
	public void anEditedLevelIsPlayedWithItsGoalAndGhostsAndEditedAgainAfterTheFinish() {
		start();
		editLevel();
		String saved = bricks();
		tap("editor-test");
		assertEquals("game", game.round);
		assertEquals('e', game.state.episode);
		assertEquals(11, game.state.level);
		assertEquals(100, game.state.minimum);
		assertEquals(2, game.ghosts.size);
		for (BGhost g : game.ghosts) assertEquals(24, g.type);
		int red = 0, stars = 0;
		for (BBrick b : game.bricks) {
			if (name(b).equals("brik-red")) red++;
			if (name(b).equals("star")) stars++;
		}
		assertEquals(2, red);
		assertEquals(1, stars);

		// the finish caught: the level runs out and its dialog leads back to the editor
		tap("startlevel");
		game.state.startedFinishing = 0;
		for (int i = 0; i < 600 && Play.find(game.stage.getRoot(), "editor-edit", null) == null; i++) p.frames(1);
		tap("editor-edit");
		assertEquals("editoredit", game.round);
		assertEquals(saved, bricks());
	}

	@Test
	public void aDeletedLevelLosesItsFileAndItsMark() {
		start();
		editLevel();
		tap("editor-exit");
		tap("editor-exitsure");
		tap("editor-level1");
		tap("editor-delete");
		assertTrue(Gdx.files.local("e1l1.brik").exists());
		tap("editor-deletesure");
		assertEquals("", Gdx.app.getPreferences("breditor").getString("e1l1", ""));
		assertFalse(Gdx.files.local("e1l1.brik").exists());
		// nothing left to play or delete
		assertNull(Play.find(game.stage.getRoot(), "editor-play", null));
		assertNull(Play.find(game.stage.getRoot(), "editor-delete", null));
		tap("screen-editormenu");
		assertSame(game.getRegion("bluelevel"), ((MaImage)game.specialElements.get("_level1")).region);
	}

	@Test
	public void belowEpisodeOneTheEditorLeadsToTheEpisodesWithTheirGemsAndMode() {
		start();
		game.saveCLong("ggm", 400);
		tap("newgame");
		tap("mode-normal");
		tap("screen-editormenu");
		tap("editor-prevepisode");
		assertEquals("selectepisode", game.round);
		assertEquals("400", text("_gems"));
		assertSame(game.getRegion("buttonselected"), ((MaImage)game.specialElements.get("_mode1")).region);
	}

	@Test
	public void theEditorHelpPagesLeadOnAndBackToTheEditor() {
		start();
		tap("newgame");
		tap("screen-editormenu");
		tap("helpeditor0");
		for (int i = 1; i <= 5; i++) {
			tap("helpeditor" + i);
			assertEquals(i, game.lastHelppage);
		}
		tap("screen-editormenu");
		assertEquals("editormenu", game.round);
	}
}
