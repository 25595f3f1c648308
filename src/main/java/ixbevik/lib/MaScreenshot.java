package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * Saves what the screen shows as a PNG.
 */
public class MaScreenshot {

	/**
	 * Writes the frame buffer to a new file in folder and returns the file's path.
	 */
	public static String saveScreenshot(String folder){
		int w = Gdx.graphics.getBackBufferWidth(), h = Gdx.graphics.getBackBufferHeight();
		byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, w, h, true);
		// the frame buffer's alpha is not the picture's: make it opaque
		for (int i = 4; i <= pixels.length; i += 4) pixels[i - 1] = (byte)255;

		Pixmap p = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		BufferUtils.copy(pixels, 0, p.getPixels(), pixels.length);
		FileHandle f = Gdx.files.absolute(folder).child("screenshot" + TimeUtils.millis() + ".png");
		PixmapIO.writePNG(f, p);
		p.dispose();
		return f.path();
	}

}
