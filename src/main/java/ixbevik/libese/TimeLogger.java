package ixbevik.libese;

import com.badlogic.gdx.Gdx;

/**
 * Timing checkpoints for profiling: with Logg.debug on, each call logs the milliseconds since the
 * previous checkpoint under its label.
 */
public class TimeLogger {
	static long last = System.nanoTime();
	
	public static void timeLog(String label){
		long now = System.nanoTime();
		if(Logg.debug) Gdx.app.log("time", label+" "+(now-last)/1000000f+" ms");
		last = now;
	}
	
	public static void gatherLog(String label){
		timeLog(label);
	}
}
