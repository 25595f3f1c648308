package ixbevik.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only shadow: Robolectric has no EGL, so libGDX's check for OpenGL ES 2 passes without one.
 * The surface never comes, so the game's create and render do not run under Robolectric.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
