/*
 * Runs each test method of a class on the libGDX thread of a single hidden LWJGL3 window, which
 * the first test starts and every later test in the JVM reuses. start builds the window on a
 * daemon thread and makes callers wait on the ready latch until create has run or startup has
 * failed; a startup failure is rethrown to every test. methodBlock posts the whole per-method
 * statement, befores and afters included, to that thread and waits for it, so test code can make
 * GL calls.
 */
package ixbevik;

import java.util.concurrent.CountDownLatch;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Runs a test class on the GL thread of one hidden LWJGL3 window, started once per test JVM.
 */
public class GLRunner extends BlockJUnit4ClassRunner {
	/**
	 * Counted down exactly once, by create or by the catch, so every later start returns at once.
	 */
	static final CountDownLatch ready = new CountDownLatch(1);
	static Throwable startError;
	static Thread thread;

	public GLRunner(Class<?> c) throws InitializationError {
		super(c);
	}

	static synchronized void start() throws Throwable {
		if (thread == null) {
			thread = new Thread(() -> {
				try {
					Lwjgl3ApplicationConfiguration c = new Lwjgl3ApplicationConfiguration();
					c.setInitialVisible(false);
					c.setWindowedMode(480, 768);
					c.disableAudio(true);
					c.setIdleFPS(500);
					c.setForegroundFPS(0);
					c.useVsync(false);
					new Lwjgl3Application(new ApplicationAdapter() {
						@Override
						public void create() {
							// Frames are then drawn only on request, not in a loop of their own
							// between tests.
							Gdx.graphics.setContinuousRendering(false);
							ready.countDown();
						}
					}, c);
				} catch (Throwable t) {
					startError = t;
					ready.countDown();
				}
			});
			thread.setDaemon(true);
			thread.start();
		}
		ready.await();
		if (startError != null) throw startError;
	}

	@Override
	protected Statement methodBlock(FrameworkMethod method) {
		Statement inner = super.methodBlock(method);
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				start();
				// An array so the posted lambda can hand its failure back to the waiting test
				// thread.
				Throwable[] error = new Throwable[1];
				CountDownLatch done = new CountDownLatch(1);
				Gdx.app.postRunnable(() -> {
					try {
						inner.evaluate();
					} catch (Throwable t) {
						error[0] = t;
					}
					// Counted down after the catch, so the waiting thread resumes whether the test
					// passed or failed.
					done.countDown();
				});
				done.await();
				if (error[0] != null) throw error[0];
			}
		};
	}
}
