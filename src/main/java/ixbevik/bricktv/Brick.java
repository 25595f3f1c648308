/*
 * Starts the game's Android activity: onCreate sets the global App store, device and premium flags
 * and turns every ad kind off, then builds the BApp and hands it to prepareView. Focus changes
 * feed back into that BApp: gaining focus reloads its default preferences, and losing focus clears
 * both sound flags and stops the music.
 */
package ixbevik.bricktv;

import android.os.Bundle;
import android.util.Log;

import ixbevik.android.AndPremium;
import ixbevik.brik.BApp;
import ixbevik.libese.App;
import ixbevik.libese.MaSystem;

public class Brick extends AndPremium {
    BApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Loads the AsyncTask class up front; if it cannot be found the error is only logged
            // and startup goes on.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            Log.e("test", "Unable to load AsyncTask class, I will crash soon(TM)", e);
        }

        App.system=MaSystem.GooglePlay;
        App.subsystem=MaSystem.PhoneTablet;
        App.premium=true;
        viewAds=false;
        viewAmazonAds=false;
        viewMoPubAds=false;
        viewAdMobAds=false;
        onCreateDefault(1);
        app=new BApp(this);
        App.premium=true;
        viewAds=false;
        prepareView(app, 800, 1280, true);
        App.premium=true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // app is null until onCreate has built it, so early focus events are ignored.
        if (app!= null) {
            if (hasFocus) {
                app.reloadDefaultPrefs();
            } else {
                App.isMusicOn=false;
                App.isSoundOn=false;
                app.musicStop();
            }
        }
    }

    @Override
    public void actionOrder(String order) {
    }


}
