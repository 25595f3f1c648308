/*
 * Pairs an MaImage with a package-private int field.
 */
package ixbevik.brik;

import ixbevik.lib.MaImage;

public class EditorBRICK {
    public MaImage image;
    int unique;
}
