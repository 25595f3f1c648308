/*
 * A scene2d action that plays a named sound once at a set volume through App.playSound and
 * finishes on that same frame. It is built either directly by theAction or pooled through
 * MaActions.playSound.
 */
package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Action;

import ixbevik.libese.App;

public class ActionPlaySound extends Action{

	private String soundToPlay;
	private boolean removed;
	private float volume;
	
	public ActionPlaySound(){
		removed = false;
	}
	
	public void setSound( String s ){
		soundToPlay = s;
	}
	
	@Override
	public void reset () {
	  super.reset();
	  removed = false;
	}

	/** Lets a repeating action play the sound again on each round. */
	@Override
	public void restart () {
	  removed = false;
	}
	
	public void setVolume( float v ){
		volume = v;
	}
	
	public static ActionPlaySound theAction( String sound, float volume ){
		ActionPlaySound a = new ActionPlaySound();
		a.setSound(sound);
		a.setVolume(volume);
		return a;
	}
	
	@Override
	public boolean act(float delta) {
		// Guarding on removed keeps it to one play even if act is called again; reset and restart
		// clear the flag.
		if (!removed){
			removed = true;
			App.playSound( soundToPlay, volume );
			return true;
		}else
			return true;
	}

	
}
