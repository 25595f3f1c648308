/*
 * An image with a text label that dims and centres together with it.
 */
package ixbevik.lib;

import ixbevik.libese.App;

public class MaButton extends MaImage{
	public MaText text;
	public String name;
	public boolean selected = false;
	
	public MaButton(){
		super();
	}

	
	public void activate( boolean b ){
		if (b == true) {
			this.getColor().a  = 1;
			text.getColor().a = 1;
		}else
		{
			this.getColor().a  = 0.5f;
			text.getColor().a = 0.5f;
		}
	}
	
	@Override
	public void posToXCenter(){
		// Centres both across App.width: a width of 800 and a button of 200 give x 300.
		this.setX((App.width - this.getWidth()) / 2);
		text.setX((App.width - text.getWidth()) / 2);		
	}
}
