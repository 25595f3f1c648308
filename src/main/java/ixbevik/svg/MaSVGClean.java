package ixbevik.svg;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import ixbevik.lib.MaFileCache;

/**
 * Reads an SVG drawn in Inkscape and hands every image, rect, text and path to the callbacks in
 * document order, then calls onFinish. Coordinates are y up: (x, y) is the bottom-left of the
 * element's box after all group and element transforms, a mirrored element has a negative width
 * or height, and rotation is in degrees counter-clockwise about the box's centre.
 * 
 * The attributes are the element's own (onclick, onload, type...) plus: title and desc (its
 * child elements), layer (label of the enclosing layer), parenttitle (title of the nearest
 * enclosing group that has one), name (an image's file name without folder and extension),
 * color (a rect's fill, or "none"), text and text-anchor (a text's characters and anchor).
 */
public abstract class MaSVGClean extends MaSVG {
	/** Size of the document: its viewBox, else its width and height. */
	public float SVGWidth, SVGHeight;
	/** x, y, width, height and rotation of the current element */
	float b[] = new float[5];
	
	public abstract void newImage(float x, float y, float width, float height, float rotation, HashMap<String,String> attrs);
	
	public abstract void newRect(float x, float y, float width, float height, float rotation, HashMap<String,String> attrs);
	
	/** height is the font size; width is 0 and x the anchor, as the text's width is unknown here. */
	public abstract void newText(float x, float y, float width, float height, float rotation, Color color, HashMap<String,String> attrs);
	
	public abstract void newPath(Array<Vector2> path, HashMap<String,String> attrs);
	
	public void onFinish(){
	}
	
	public String getAttribute(HashMap<String,String> attrs, String key, String def){
		String v = attrs.get(key);
		return v == null ? def : v;
	}
	
	/** The title of the nearest enclosing group that has one, or "". */
	public String getNameByGroup(HashMap<String,String> attrs){
		return getAttribute(attrs, "parenttitle", "");
	}
	
	/**
	 * Reads an .svg, or a .pak (the bytes of an SVG document), through MaFileCache. When the file
	 * is missing, the other form of it is read.
	 */
	public void load(String path){
		if(!MaFileCache.has(path) && !Gdx.files.internal(path).exists())
			path = path.substring(0, path.length() - 4) + (path.endsWith(".pak") ? ".svg" : ".pak");
		Object doc = MaFileCache.get(path);
		if(doc instanceof byte[]) doc = new XmlReader().parse(new String((byte[])doc, StandardCharsets.UTF_8));
		if(doc instanceof XmlReader.Element){
			XmlReader.Element svg = (XmlReader.Element)doc;
			Affine2 m = new Affine2();
			FloatArray box = numbers(svg.getAttribute("viewBox", ""));
			if(box.size == 4){
				SVGWidth = box.get(2);
				SVGHeight = box.get(3);
				mul(m, 1, 0, 0, 1, -box.get(0), -box.get(1));
			}else{
				SVGWidth = number(svg.getAttribute("width", ""));
				SVGHeight = number(svg.getAttribute("height", ""));
			}
			read(svg, m, null, null);
		}
		onFinish();
	}
	
	void read(XmlReader.Element g, Affine2 parent, String layer, String parenttitle){
		for(int i = 0; i < g.getChildCount(); i++){
			XmlReader.Element e = g.getChild(i);
			String n = e.getName();
			Affine2 m = transform(new Affine2(parent), e.getAttribute("transform", ""));
			if(n.equals("g")){
				String t = child(e, "title");
				read(e, m, e.getAttribute("inkscape:groupmode", "").equals("layer") ? e.getAttribute("inkscape:label", "") : layer, t != null ? t : parenttitle);
				continue;
			}
			if(!n.equals("image") && !n.equals("rect") && !n.equals("text") && !n.equals("path")) continue;
			
			HashMap<String,String> attrs = new HashMap<String,String>();
			if(e.getAttributes() != null) for(ObjectMap.Entry<String,String> a : e.getAttributes()) attrs.put(a.key, a.value);
			String t = child(e, "title"), d = child(e, "desc");
			if(t != null) attrs.put("title", t);
			if(d != null) attrs.put("desc", d);
			if(layer != null) attrs.put("layer", layer);
			if(parenttitle != null) attrs.put("parenttitle", parenttitle);
			
			if(n.equals("path")){
				Array<Vector2> points = path(e.getAttribute("d", ""));
				for(Vector2 p : points){
					m.applyTo(p);
					p.y = SVGHeight - p.y;
				}
				newPath(points, attrs);
			}else if(n.equals("text")){
				// the first tspan's position and style stand for the whole text
				XmlReader.Element s = e.getChildByName("tspan");
				if(s == null) s = e;
				float x = number(e.getAttribute("x", s.getAttribute("x", ""))), y = number(e.getAttribute("y", s.getAttribute("y", "")));
				float size = number(style(s, "font-size", "16"));
				String fill = style(s, "fill", "#000000");
				attrs.put("text", text(e));
				attrs.put("text-anchor", style(s, "text-anchor", "start"));
				// a box one font size high, centred on the capitals (about 0.7 of the size high)
				box(m, x, y - 0.85f*size, 0, size);
				newText(b[0], b[1], b[2], b[3], b[4], fill.matches("#[0-9a-fA-F]{6}") ? Color.valueOf(fill) : new Color(0, 0, 0, 1), attrs);
			}else{
				box(m, number(e.getAttribute("x", "")), number(e.getAttribute("y", "")), number(e.getAttribute("width", "")), number(e.getAttribute("height", "")));
				if(n.equals("rect")){
					attrs.put("color", style(e, "fill", "none").toLowerCase());
					newRect(b[0], b[1], b[2], b[3], b[4], attrs);
				}else{
					String href = e.getAttribute("xlink:href", e.getAttribute("href", ""));
					String name = href.substring(Math.max(href.lastIndexOf('/'), href.lastIndexOf('\\')) + 1);
					attrs.put("name", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
					newImage(b[0], b[1], b[2], b[3], b[4], attrs);
				}
			}
		}
	}
	
	/** Puts the box (x, y, w, h) of SVG coordinates under m into b, in the callbacks' terms. */
	void box(Affine2 m, float x, float y, float w, float h){
		Vector2 c = new Vector2(x + w/2, y + h/2);
		m.applyTo(c);
		float sx = (float)Math.sqrt(m.m00*m.m00 + m.m10*m.m10), sy = Math.abs(m.det())/sx;
		double angle = Math.atan2(m.m10, m.m00);
		if(m.det() < 0){
			// mirrored: a negative width where that turns it less than a negative height would
			double ax = Math.atan2(-m.m10, -m.m00);
			if(Math.abs(ax) < Math.abs(angle)){
				angle = ax;
				sx = -sx;
			}
			else sy = -sy;
		}
		w *= sx;
		h *= sy;
		b[0] = c.x - Math.abs(w)/2;
		b[1] = SVGHeight - c.y - Math.abs(h)/2;
		b[2] = w;
		b[3] = h;
		// SVG turns clockwise on screen, as y points down
		b[4] = -(float)Math.toDegrees(angle);
	}
}
