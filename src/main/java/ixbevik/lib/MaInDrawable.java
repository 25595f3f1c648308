/*
 * Draws a scene2d Drawable instead of the texture region, using MaImage's alpha cut-off and colour
 * handling, and turns mirroring into negative scale.
 */
package ixbevik.lib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

public class MaInDrawable extends MaInImage
{	
	public Drawable drawable;
	
	@Override
	public void draw (Batch spriteBatch, float alpha) {
		if (drawable != null) {
			if(getColor().a>0.05f && this.isVisible()){			
				Color color = getColor();
				spriteBatch.setColor(color.r, color.g, color.b, color.a * alpha);
				float px = getX();
				float py = getY();
				float scaleX = getScaleX();
				float scaleY = getScaleY();
				float rotation = getRotation();
				
				if(fx) scaleX = -scaleX;
				if(fy) scaleY = -scaleY;
				
				// fx alone makes scaleX -1, so mirrored images take this path. A Drawable that is
				// not a TransformDrawable always uses the plain draw, which ignores scale,
				// rotation and mirroring.
				if(drawable instanceof TransformDrawable && (scaleX!=1 || scaleY!=1 || rotation!=0)){
					((TransformDrawable) drawable).draw(spriteBatch, px, py, getOriginX(), getOriginY(), getWidth(), getHeight(), scaleX, scaleY, rotation);
				}
				else{
					drawable.draw(spriteBatch, getX(), getY(), getWidth(), getHeight());
				}
			}					
		}
	}
	
}
