package ixbevik.lib;

/**
 * A fixed ring of images handed out in turn, each reset when it is handed out again, even if it
 * is still showing. Nothing is given back.
 */
public class MaStaticImagePool {

	MaImage[] images;
	int poz = -1;

	public MaStaticImagePool(int size){
		images = new MaImage[size];
	}

	public MaImage getNext(){
		poz++;
		if (poz >= images.length) poz = 0;

		if (images[poz] == null) images[poz] = new MaImage();
		images[poz].reset();

		return images[poz];
	}

}
