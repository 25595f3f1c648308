/*
 * Adds optional additive blending to MaImage's drawing, plus public fields for button state, a
 * value, a title and event names.
 */
package ixbevik.lib;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;

public class MaInImage extends MaImage
{
	public boolean continuousButton = false;
	public boolean continuousButtonPersistent = false;
	public int continuousFinger = 0;		
	
	public int value = 0;
	public String title = "";
	
	public boolean additive = false;
	/**
	 * These are shared by all instances, but each draw saves and restores them within the same
	 * call.
	 */
	public static int src = 0, dst = 0;
	
	@Override
	public void draw (Batch spriteBatch, float alpha) {
		
		if(additive){
			src = spriteBatch.getBlendSrcFunc();
			dst = spriteBatch.getBlendDstFunc();
			spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		}
				
		super.draw(spriteBatch, alpha);
		
		if(additive){
			spriteBatch.setBlendFunction(src, dst);
		}						
	}
	
	// Events
	public String click, focusin, focusout, load;
	
	public boolean selected;
}
