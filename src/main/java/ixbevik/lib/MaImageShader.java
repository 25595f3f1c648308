/*
 * Draws as MaImage, with its shader, if set, on the batch only for this draw; setShader(null) then
 * restores the batch's default shader.
 */
package ixbevik.lib;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class MaImageShader extends MaImage {

	public ShaderProgram shader = null;
	
	@Override
	public void draw (Batch spriteBatch, float alpha) {
		
		if(shader != null){
			spriteBatch.setShader(shader);
		}
		
		super.draw(spriteBatch, alpha);
		
		if(shader != null){
			spriteBatch.setShader(null);
		}
		
	}

}
