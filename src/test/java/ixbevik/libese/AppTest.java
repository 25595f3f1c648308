package ixbevik.libese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.IntArray;

import ixbevik.FakeInput;
import ixbevik.GLRunner;

@RunWith(GLRunner.class)
public class AppTest {

	static class CountingScreen extends Mm {
		IntArray dropped = new IntArray();
		int renders;

		CountingScreen(App app) {
			super(app);
		}

		@Override
		public void update(long frame, int dropped) {
			super.update(frame, dropped);
			this.dropped.add(dropped);
		}

		@Override
		public void render() {
			renders++;
		}
	}

	@Test
	public void updatesAtTheFixedRateAndCountsCatchUpsAsDropped() throws Exception {
		App app = new App(null);
		CountingScreen s = new CountingScreen(app);
		app.screen = s;
		app.MAX_FRAME_SKIPS = 100;

		long start = System.nanoTime();
		app.render();
		assertEquals(1, s.dropped.size);
		assertEquals(0, s.dropped.get(0));
		assertEquals(1, s.renders);

		Thread.sleep(200);
		app.render();
		// one update every 1/60 s of the time gone by (about 12 in 200 ms), all but the first of
		// them catch-ups
		float due = (System.nanoTime() - start) / 1e9f * 60;
		int n = s.dropped.size - 1;
		assertTrue("updates: " + n + " for " + due, Math.abs(n - due) <= 1.5f);
		for (int i = 0; i < n; i++) assertEquals(i, s.dropped.get(1 + i));
		assertEquals(s.dropped.size - 1, s.frame);
		assertEquals(2, s.renders);

		// more than MAX_FRAME_SKIPS periods behind: the skipped time is dropped and the updates go
		// on at the fixed rate from now, with no gap and no burst
		app.MAX_FRAME_SKIPS = 5;
		Thread.sleep(200);
		app.render();
		app.MAX_FRAME_SKIPS = 100;
		int before = s.dropped.size;
		start = System.nanoTime();
		Thread.sleep(50);
		app.render();
		due = (System.nanoTime() - start) / 1e9f * 60;
		n = s.dropped.size - before;
		assertTrue("updates after a stall: " + n + " for " + due, Math.abs(n - due) <= 1.5f);
	}

	@Test
	public void aRenderInWhichATouchBeganRunsAnUpdateEvenIfNoneIsDue() {
		Input input = Gdx.input;
		FakeInput finger = new FakeInput(input);
		Gdx.input = finger.as(Input.class);
		float period = App.FRAME_PERIOD;
		try {
			// a slow update rate (as the slow mode's 30 a second, but safe from pauses), renders
			// more often
			App.FRAME_PERIOD = 500;
			App app = new App(null);
			CountingScreen s = new CountingScreen(app);
			app.screen = s;
			app.render();
			assertEquals(1, s.dropped.size);
			app.render();
			assertEquals(1, s.dropped.size);
			// the touch reaches an update in its own render, once
			finger.just = finger.touched = true;
			app.render();
			assertEquals(2, s.dropped.size);
			assertEquals(0, s.dropped.get(1));
			finger.just = false;
			app.render();
			assertEquals(2, s.dropped.size);
		} finally {
			App.FRAME_PERIOD = period;
			Gdx.input = input;
		}
	}
}
