/*
 * Groups one MaImage with a libGDX Array of further MaImage objects.
 */
package ixbevik.brik;

import com.badlogic.gdx.utils.Array;

import ixbevik.lib.MaImage;

public class EditorCIRCLES {
    public MaImage image;
    public Array<MaImage> circles;
}
