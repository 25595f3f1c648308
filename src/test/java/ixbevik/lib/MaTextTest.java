/*
 * Checks that MaText.setText given an int shows plain decimal text, 1250 as "1250" with no
 * grouping; the font made here is disposed at the end.
 */
package ixbevik.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import ixbevik.GLRunner;

@RunWith(GLRunner.class)
public class MaTextTest {

	@Test
	public void showsANumberGivenAsAnInt() {
		BitmapFont font = new BitmapFont();
		MaText t = new MaText("Score", Color.WHITE, font);
		t.setText(1250);
		assertEquals("1250", t.label.getText().toString());
		font.dispose();
	}
}
