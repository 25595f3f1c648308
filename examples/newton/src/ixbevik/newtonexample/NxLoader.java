/*
 * A level loader for the example, adding nothing to NeLevelLoader.
 */
package ixbevik.newtonexample;

import ixbevik.newton.NeLevelLoader;
import ixbevik.newton.NePlatformerGame;

public class NxLoader extends NeLevelLoader {
	public NxLoader(NePlatformerGame game) { super(game); }
}
