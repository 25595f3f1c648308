/*
 * Renders a screen to check that it does not finish until finishIn is set, and that with finishIn
 * at 2 it finishes on the second render after that.
 */
package ixbevik.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import ixbevik.GLRunner;
import ixbevik.libese.App;

@RunWith(GLRunner.class)
public class MaScreenTest {

	@Test
	public void aScreenFinishesOnlyWhenItsCountdownRunsOut() {
		App.width = 800; App.height = 1280;
		MaScreen s = new MaScreen(new App(null));
		s.render();
		s.render();
		assertFalse("no countdown, so the screen stays", s.isFinished());
		s.finishIn = 2;
		s.render();
		assertFalse(s.finished);
		s.render();
		assertTrue(s.isFinished());
		s.dispose();
	}
}
