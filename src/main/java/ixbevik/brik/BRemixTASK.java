package ixbevik.brik;

/**
 * Parameters for one remix pass. x and y act as a split line, cell size or scale factors depending
 * on type.
 */
public class BRemixTASK {

    public BRemixType type;
    public int brickType; // used with type: PixelateAllBut
    public float x;
    public float y;
    public float shiftX = 0;    // offset added to every loaded sprite
    public float shiftY = 0;
    public boolean firstLoad = true;

    public BRemixTASK() {
    }

    /**
     * Resets only the shift and firstLoad; type, brickType, x and y are kept.
     */
    public void clear() {
        this.firstLoad = true;
        this.shiftX = this.shiftY = 0;
    }
}
