/*
 * An MaImage with a public int id. Its three constructors forward a texture region, a texture or
 * nothing to MaImage.
 */
package ixbevik.brik;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import ixbevik.lib.MaImage;

public class SpaceElement extends MaImage {
    public int id;
    public SpaceElement(TextureRegion tr){
        super(tr);
    }
    public SpaceElement(Texture tr){
        super(tr);
    }
    public SpaceElement(){
        super();
    }
}
