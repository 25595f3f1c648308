package ixbevik.android;

import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import ixbevik.libese.App;
import ixbevik.libese.IActivityHandler;

/**
 * The Android activity of a game: sets up the window, hands the game's App to libGDX and answers
 * the game's orders the Android way (messages as toasts, shares as intents). A game's activity
 * extends it and takes the orders it does not handle in actionOrder.
 *
 * Ad and billing services are not part of this build: their orders get a plain STAND-IN answer
 * (no ad is shown, billing answers unpaid), see order.
 */
public class AndPremium extends AndroidApplication implements IActivityHandler {
	/** Ad switches, all networks and each one; with no ad service no ad is shown anyway. */
	public boolean viewAds=true, viewAmazonAds=true, viewMoPubAds=true, viewAdMobAds=true;
	int iAnswer;

	/** The window: orientation is one of ActivityInfo.SCREEN_ORIENTATION_*; the screen stays on. */
	protected void onCreateDefault(int orientation) {
		setRequestedOrientation(orientation);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** Gives the game its design size and store package and starts it, in immersive mode if asked. */
	protected void prepareView(App app, int width, int height, boolean immersive) {
		App.width=width;
		App.height=height;
		App.packageName=getPackageName();
		AndroidApplicationConfiguration config=new AndroidApplicationConfiguration();
		config.useImmersiveMode=immersive;
		initialize(app, config);
	}

	@Override
	public void order(String order) {
		iAnswer=0;
		if (order.startsWith(":")) {
			final String text=order.substring(1);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(AndPremium.this, text, Toast.LENGTH_SHORT).show();
				}
			});
		} else if (order.startsWith("@|")) {
			// "@|subject|text"
			String[] s=order.split("\\|", 3);
			Intent i=new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, s[1]);
			i.putExtra(Intent.EXTRA_TEXT, s.length>2 ? s[2] : "");
			startActivity(Intent.createChooser(i, s[1]));
		} else if (order.equals("getDeviceID")) {
			String id=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			iAnswer=id==null ? 0 : id.hashCode();
		} else if (order.equals("gc")) {
			System.gc();
		} else if (order.startsWith("ads:") || order.startsWith("billing:")) {
			// STAND-IN for the ad and billing services: no ad (height 0), nothing bought, store
			// inactive; every answer stays 0
		} else {
			actionOrder(order);
		}
	}

	/** Orders this class does not handle; a game's activity overrides it. */
	public void actionOrder(String order) {
	}

	@Override
	public int getIAnswer() {
		return iAnswer;
	}

	/** No order handled here answers with a text. */
	@Override
	public String getSAnswer() {
		return null;
	}
}
