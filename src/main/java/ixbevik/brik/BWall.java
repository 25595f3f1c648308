/*
 * Draws one image at a base position and alpha plus offsets that shrink toward zero on each
 * update.
 */
package ixbevik.brik;

import ixbevik.lib.MaImage;

public class BWall {
    public float x, animX;
    public float y, animY;
    public float alpha, animAlpha;
    public MaImage image;

    public void update() {
        if (image != null) {
            image.setX(x + animX);
            image.setY(y + animY);

            image.getColor().a = alpha + animAlpha;
            animX *= 0.8f;
            animY *= 0.8f;
            animAlpha *= 0.8f;
        }
    }

    public BWall(float x, float y, float alpha, MaImage img) {
        this.x = x;
        // The offsets start equal to the base values, so x=100 is drawn at 200, then 180, then
        // 164, settling toward 100.
        this.animX = x;
        this.y = y;
        this.animY = y;
        this.alpha = alpha;
        this.animAlpha = alpha;
        this.image = img;
    }
}
