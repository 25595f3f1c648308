/*
 * Robolectric tests of the Android launcher activity. launch resolves the activity through the
 * package manager from a MAIN/LAUNCHER intent and runs it through setup. Each test then checks
 * something the activity set up: the App globals, the libGDX listener, the sound flags, the asset
 * listing, or the orders that show a toast or start a share.
 */
package ixbevik.bricktv;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import ixbevik.brik.BApp;
import ixbevik.lib.MaFileCache;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;

/** BRIK on Android (Robolectric): the activity the manifest launches, as the phone starts it. */
@RunWith(RobolectricTestRunner.class)
public class BrickTest {
	/** Starts the activity that the package manager resolves as the app's launcher. */
	Brick launch() {
		Context c=RuntimeEnvironment.getApplication();
		Intent i=new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(c.getPackageName());
		List<ResolveInfo> r=c.getPackageManager().queryIntentActivities(i, 0);
		// Exactly one launcher activity may match the package, and it must be Brick.
		assertEquals(1, r.size());
		assertEquals(Brick.class.getName(), r.get(0).activityInfo.name);
		return Robolectric.buildActivity(Brick.class, i).setup().get();
	}

	@Test
	public void launcherStartsBrik() {
		// Values the activity has to overwrite, so the asserts below prove it wrote each one.
		App.system=MaSystem.Desktop;
		App.subsystem=MaSystem.Desktop;
		App.premium=false;
		App.width=App.height=0;
		Brick brick=launch();
		assertEquals(MaSystem.GooglePlay, App.system);
		assertEquals(MaSystem.PhoneTablet, App.subsystem);
		assertTrue(App.premium);
		assertTrue(Gdx.app.getApplicationListener() instanceof BApp);
		assertSame(brick.app, Gdx.app.getApplicationListener());
		assertEquals(800, App.width);
		assertEquals(1280, App.height);
		assertEquals("ixbevik.brickextreme", App.packageName);
	}

	@Test
	public void focusSilencesAndReloads() {
		Brick brick=launch();
		Preferences p=Gdx.app.getPreferences(App.prefix+"pref");
		p.putBoolean("soundOn", true).putBoolean("musicOn", false).flush();
		App.isSoundOn=App.isMusicOn=true;
		// Losing focus mutes both flags. Regaining it reloads them from the preferences written
		// above, so music stays off although it was on before the focus loss.
		brick.onWindowFocusChanged(false);
		assertFalse(App.isSoundOn);
		assertFalse(App.isMusicOn);
		brick.onWindowFocusChanged(true);
		assertTrue(App.isSoundOn);
		assertFalse(App.isMusicOn);
	}

	/** On Android the interface folder is listed from the APK's assets (MaFileCache's Android branch). */
	@Test
	public void assetsAreInternalFiles() {
		launch();
		new MaFileCache();
		MaFileCache.loadFolder("interface/");
		assertTrue(MaFileCache.has("interface/mainscreen-premium.svg"));
	}

	@Test
	public void ordersShowMessagesAndShare() {
		Brick brick=launch();
		brick.app.order(":Push back again to exit.");
		// Idling the main looper runs whatever the order posted there before the toast is read.
		ShadowLooper.idleMainLooper();
		assertEquals("Push back again to exit.", ShadowToast.getTextOfLatestToast());
		brick.app.order("@|BRIK game|My new record");
		// The started activity carries the send intent as EXTRA_INTENT, as a chooser does; the
		// subject and text are the two fields after the '@'.
		Intent share=Shadows.shadowOf(brick).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("BRIK game", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("My new record", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
