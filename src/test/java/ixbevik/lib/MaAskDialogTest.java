/*
 * Checks MaAskDialog through Owner, a screen that hands each action it executes to the dialog's
 * react and counts the yes and no answers. A tap sets the screen's touch point on a button and
 * calls interfaceTouchedReact, so the dialog's buttons act as they would on a real screen. The
 * test asks a question with two buttons, an info-only one, and two questions in a row, counting
 * the buttons on the stage each time.
 */
package ixbevik.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import ixbevik.GLRunner;
import ixbevik.libese.App;

@RunWith(GLRunner.class)
public class MaAskDialogTest {

	/** A screen that hands every action it executes to its dialog, as BNewGame does. */
	static class Owner extends MaScreen implements MaAskDialogInterface {
		MaAskDialog dialog = new MaAskDialog();
		int yes, no;

		Owner() {
			// The screen needs a font before the dialog draws text on it.
			super(new App(null));
			font = new BitmapFont();
		}

		@Override
		public void execute(Object e, String action, int wait) {
			dialog.react(this, action);
		}

		public void askDialogYes() { yes++; }
		public void askDialogNo() { no++; }

		/** The dialog's buttons, left to right. */
		Array<MaInImage> buttons() {
			Array<MaInImage> b = new Array<MaInImage>();
			// Buttons are looked for one group deep, then sorted by x so that index 0 is the
			// leftmost.
			for (Actor a : stage.getActors())
				if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) if (c instanceof MaInImage) b.add((MaInImage) c);
			b.sort((x, y) -> Float.compare(x.getX(), y.getX()));
			return b;
		}

		void tap(Actor a) {
			touch.set(a.getX() + a.getWidth() / 2, a.getY() + a.getHeight() / 2);
			interfaceTouchedReact();
		}
	}

	@Test
	public void answersYesOrNoOnItsOwnerAndAnInfoOnlyOneOnlyCloses() {
		// The app size and offsets are set before the screen is built.
		App.width = 800; App.height = 1280; App.px = 0; App.py = 0;
		Owner s = new Owner();

		s.dialog.askQuestion(s, "Unlock this paddle for 500 gems?", "uPaddle|3", 500, false);
		assertEquals("uPaddle|3", s.dialog.asked);
		assertEquals(500, s.dialog.askValue);
		assertEquals(2, s.buttons().size);
		// The left button answers yes and closes the dialog.
		s.tap(s.buttons().get(0));
		assertEquals(1, s.yes);
		assertEquals(0, s.no);
		assertEquals(0, s.buttons().size);

		s.dialog.askQuestion(s, "Unlock?", "uPaddle|4", 1500, false);
		// The right button answers no.
		s.tap(s.buttons().get(1));
		assertEquals(1, s.yes);
		assertEquals(1, s.no);
		assertEquals(0, s.buttons().size);

		// An info-only dialog has one button, and tapping it calls neither answer.
		s.dialog.askQuestion(s, "Not enough gems.", "", 0, true);
		assertEquals(1, s.buttons().size);
		s.tap(s.buttons().get(0));
		assertEquals(1, s.yes);
		assertEquals(1, s.no);
		assertEquals(0, s.buttons().size);

		// a new question replaces one still open
		s.dialog.askQuestion(s, "Unlock?", "uPaddle|5", 3000, false);
		// The second question takes the first one's place, so there are still two buttons.
		s.dialog.askQuestion(s, "Unlock?", "uPaddle|6", 5000, false);
		assertEquals(2, s.buttons().size);
		s.dialog.close();
		assertEquals(0, s.buttons().size);
		s.dispose();
	}
}
