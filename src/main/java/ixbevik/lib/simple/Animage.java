/*
 * Image actor that draws an attached animation in place of its own region, and advances that
 * animation once per act call.
 */
package ixbevik.lib.simple;

import com.badlogic.gdx.graphics.g2d.Batch;

import ixbevik.lib.MaImage;
import ixbevik.newton.NeAnimated;

public class Animage extends MaImage {
    public NeAnimated animated;
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The region is drawn only when no animation is attached.
        if (animated!=null) animated.draw(batch,parentAlpha);
        else
        if (region!=null) super.draw(batch,parentAlpha);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (animated!=null) animated.update();
    }


    @Override
    public void reset() {
        super.reset();
        animated = null;
    }
}
