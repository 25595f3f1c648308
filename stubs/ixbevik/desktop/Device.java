package ixbevik.desktop;

import java.io.File;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics.DisplayMode;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import ixbevik.libese.App;
import ixbevik.libese.IActivityHandler;
import ixbevik.libese.MaSystem;

/**
 * STAND-IN for the phone: no Android device is at hand, so this plays the device's part for a game
 * as ixbevik.bricktv.Brick does on Android (the same App flags, the 800 x 1280 design size), and runs
 * the game loop in a desktop window scaled to fit the screen, at the phone's 60 frames a second. Run
 * it with the game's assets folder as the working directory. Arguments: the App class (default
 * ixbevik.brik.BApp), then optionally the design width and height.
 *
 * As its IActivityHandler it answers the game's orders as a phone without ads, where nothing is
 * ever paid, would: messages and shares are logged, billing has a store that answers unpaid, ads
 * do nothing.
 */
public class Device implements IActivityHandler {
	static int windowWidth, windowHeight;
	int iAnswer;
	String sAnswer;

	public static void main(String[] args) throws Exception {
		String game = args.length > 0 ? args[0] : "ixbevik.brik.BApp";
		App.system = MaSystem.GooglePlay;
		App.subsystem = MaSystem.PhoneTablet;
		App.premium = true;
		App.width = args.length > 2 ? Integer.parseInt(args[1]) : 800;
		App.height = args.length > 2 ? Integer.parseInt(args[2]) : 1280;
		Device device = new Device();
		App app = (App) Class.forName(game).getConstructor(IActivityHandler.class).newInstance(device);

		Lwjgl3ApplicationConfiguration c = new Lwjgl3ApplicationConfiguration();
		DisplayMode mode = Lwjgl3ApplicationConfiguration.getDisplayMode();
		float scale = Math.min(1f, Math.min(mode.width * 0.9f / App.width, mode.height * 0.9f / App.height));
		windowWidth = Math.round(App.width * scale);
		windowHeight = Math.round(App.height * scale);
		c.setWindowedMode(windowWidth, windowHeight);
		c.setTitle(game);
		c.setForegroundFPS(60);
		new Lwjgl3Application(app, c);
	}

	@Override
	public void order(String order) {
		iAnswer = 0;
		sAnswer = null;
		if (order.startsWith(":")) {
			Gdx.app.log("message", order.substring(1));
		} else if (order.startsWith("@|")) {
			Gdx.app.log("share", order.substring(2));
		} else if (order.equals("getfullscreen")) {
			iAnswer = Gdx.graphics.isFullscreen() ? 1 : 0;
		} else if (order.equals("setfullscreen:true")) {
			Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
		} else if (order.equals("setfullscreen:false")) {
			Gdx.graphics.setWindowedMode(windowWidth, windowHeight);
		} else if (order.equals("getDeviceID")) {
			iAnswer = (System.getProperty("user.name") + System.getProperty("user.home")).hashCode() & 0x7fffffff;
		} else if (order.equals("getFolder:screenshot")) {
			File f = new File(System.getProperty("user.home"), "Pictures");
			f.mkdirs();
			sAnswer = f.getAbsolutePath();
		} else if (order.equals("gc")) {
			System.gc();
		} else if (order.equals("isend")) {
			Gdx.app.log("device", "the game ends");
		} else if (order.equals("billing:store")) {
			iAnswer = 1;
		}
		// billing has a store (billing:store answers 1) and answers every purchase, inventory and
		// consume order unpaid (0, no product); ads and tracking do nothing
	}

	@Override
	public int getIAnswer() {
		return iAnswer;
	}

	@Override
	public String getSAnswer() {
		return sAnswer;
	}
}
