package ixbevik.svg;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

import ixbevik.lib.MaFileCache;
import ixbevik.lib.MaInImage;
import ixbevik.lib.MaInText;
import ixbevik.lib.MaScreen;
import ixbevik.lib.simple.MsiBorder;

/**
 * Builds the interface of a screen into a group: images become MaInImages, texts MaInTexts, and
 * titled rects zones of the screen. Elements titled "_..." become special elements, and each
 * element's onload runs as it is added. Only clickable elements take touches.
 */
public class MaSVGInterfaceLoader2 extends MaSVGClean {
	MaScreen screen;
	Group group;
	int delay;
	
	public MaSVGInterfaceLoader2(MaScreen screen, Group group, int delay){
		this.screen = screen;
		this.group = group;
		this.delay = delay;
	}
	
	/** Reads base.pak when it is cached, else base.svg. */
	public void open(String base){
		if(MaFileCache.has(base + ".pak")) load(base + ".pak");
		else load(base + ".svg");
	}
	
	public void loadPak(String path){
		load(path);
	}
	
	@Override
	public void newImage(float x, float y, float width, float height, float rotation, HashMap<String,String> attrs){
		MaInImage i = new MaInImage();
		i.region = screen.getRegion(getAttribute(attrs, "name", ""));
		i.setPosition(x, y);
		i.setWidth(width);
		i.setHeight(height);
		i.setOrigin(i.getWidth()/2, i.getHeight()/2);
		i.setRotation(rotation);
		i.title = getAttribute(attrs, "title", "");
		i.click = getAttribute(attrs, "onclick", "");
		i.focusin = getAttribute(attrs, "onfocusin", "");
		i.focusout = getAttribute(attrs, "onfocusout", "");
		i.load = getAttribute(attrs, "onload", "");
		// onmousedown marks the buttons of the on-screen pad: "continuous" ones count while held,
		// "persistent" ones while their finger stays down; "additive" blends the image additively
		String down = getAttribute(attrs, "onmousedown", "");
		i.continuousButtonPersistent = down.contains("persistent");
		i.continuousButton = i.continuousButtonPersistent || down.contains("continuous");
		i.additive = down.contains("additive");
		i.setTouchable(i.click.equals("") && !i.continuousButton ? Touchable.disabled : Touchable.enabled);
		group.addActor(i);
		added(i, i.title, i.load);
	}
	
	@Override
	public void newText(float x, float y, float width, float height, float rotation, Color color, HashMap<String,String> attrs){
		String s = screen.app.gl(getAttribute(attrs, "text", ""));
		String anchor = getAttribute(attrs, "text-anchor", "start");
		int align = anchor.equals("middle") ? Align.center : anchor.equals("end") ? Align.right : Align.left;
		// the font is scaled to the text's size, its capitals being about 0.7 of it
		float scale = height*0.7f/screen.font.getCapHeight();
		float w = new GlyphLayout(screen.font, s).width*scale;
		x -= align == Align.center ? w/2 : align == Align.right ? w : 0;
		MaInText t = new MaInText(s, screen.font);
		t.title = getAttribute(attrs, "title", "");
		t.click = getAttribute(attrs, "onclick", "");
		t.focusin = getAttribute(attrs, "onfocusin", "");
		t.focusout = getAttribute(attrs, "onfocusout", "");
		t.load = getAttribute(attrs, "onload", "");
		screen.addText(group, t, x, y, w, height, scale, scale, align, !t.click.equals(""));
		t.label.setColor(color);
		t.setOrigin(w/2, height/2);
		t.setRotation(rotation);
		added(t, t.title, t.load);
	}
	
	@Override
	public void newRect(float x, float y, float width, float height, float rotation, HashMap<String,String> attrs){
		String title = getAttribute(attrs, "title", "");
		if(!title.equals("")) screen.specialZones.put(title, new MsiBorder(x, y, width, height));
	}
	
	@Override
	public void newPath(Array<Vector2> path, HashMap<String,String> attrs){
	}
	
	void added(Actor a, String title, String load){
		if(title.startsWith("_")) screen.specialElements.put(title, a);
		screen.executeAction(a, load, delay);
	}
}
