package ixbevik.lib.simple;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A rectangle of a level or screen (a zone, a wall, the camera's border); r is its rotation.
 */
public class MsiBorder {

    public float x, y, width, height, r = 0;

    public MsiBorder(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Only the actor's centre is tested, as in MaImage.hasInside.
     */
    public boolean hasInside(Actor a) {
        float cx = a.getX() + a.getWidth()/2, cy = a.getY() + a.getHeight()/2;
        return cx > x && cx < x + width && cy > y && cy < y + height;
    }

    /**
     * The whole actor must lie inside.
     */
    public boolean hasInsideStrict(Actor a) {
        return a.getX() >= x && a.getY() >= y && a.getX() + a.getWidth() <= x + width && a.getY() + a.getHeight() <= y + height;
    }

}
