package ixbevik.svg;

import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.XmlReader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixbevik.libese.Mel;

/**
 * Helpers shared by the SVG loaders: numbers, transforms, style properties and path data as
 * Inkscape writes them.
 */
public class MaSVG {
	static final Pattern number = Pattern.compile("[-+]?(\\d*\\.\\d+|\\d+\\.?)([eE][-+]?\\d+)?");
	static final Pattern function = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)");
	static final Pattern command = Pattern.compile("([MLHVCSQTAZmlhvcsqtaz])([^MLHVCSQTAZmlhvcsqtaz]*)");
	
	/** Returns 0 for null or unparsable input. */
	public static float getFloat(String s){
		return Mel.getFloat(s);
	}
	
	public static int getInt(String s){
		return Mel.getInt(s);
	}
	
	/** Every number in s, in order: "translate(10,-5.5e1)" gives 10 and -55. */
	static FloatArray numbers(String s){
		FloatArray a = new FloatArray();
		Matcher m = number.matcher(s);
		while(m.find()) a.add(Float.parseFloat(m.group()));
		return a;
	}
	
	/** The first number in s, so units are dropped: "800px" gives 800. 0 when there is none. */
	static float number(String s){
		FloatArray a = numbers(s);
		return a.size > 0 ? a.get(0) : 0;
	}
	
	/** Multiplies m by the transform list t (matrix, translate, scale, rotate) and returns m. */
	static Affine2 transform(Affine2 m, String t){
		Matcher f = function.matcher(t);
		while(f.find()){
			String n = f.group(1);
			FloatArray v = numbers(f.group(2));
			float a = v.size > 0 ? v.get(0) : 0, b = v.size > 1 ? v.get(1) : 0;
			if(n.equals("matrix") && v.size == 6) mul(m, a, b, v.get(2), v.get(3), v.get(4), v.get(5));
			else if(n.equals("translate")) mul(m, 1, 0, 0, 1, a, b);
			else if(n.equals("scale")) mul(m, a, 0, 0, v.size > 1 ? b : a, 0, 0);
			else if(n.equals("rotate")){
				// rotate(angle, cx, cy) turns about (cx, cy)
				float cx = v.size > 2 ? b : 0, cy = v.size > 2 ? v.get(2) : 0;
				float c = (float)Math.cos(Math.toRadians(a)), s = (float)Math.sin(Math.toRadians(a));
				mul(m, 1, 0, 0, 1, cx, cy);
				mul(m, c, s, -s, c, 0, 0);
				mul(m, 1, 0, 0, 1, -cx, -cy);
			}
		}
		return m;
	}
	
	/** m = m * matrix(a, b, c, d, e, f) */
	static void mul(Affine2 m, float a, float b, float c, float d, float e, float f){
		Affine2 t = new Affine2();
		t.m00 = a; t.m10 = b; t.m01 = c; t.m11 = d; t.m02 = e; t.m12 = f;
		m.mul(t);
	}
	
	/**
	 * A style property of e, from its style or else its own attribute, or inherited from the
	 * nearest ancestor that has it.
	 */
	static String style(XmlReader.Element e, String key, String def){
		for(; e != null; e = e.getParent()){
			for(String p : e.getAttribute("style", "").split(";")){
				String kv[] = p.split(":", 2);
				if(kv.length == 2 && kv[0].trim().equals(key)) return kv[1].trim();
			}
			if(e.hasAttribute(key)) return e.getAttribute(key);
		}
		return def;
	}
	
	/** The text of e's first child named name, or null when it has none or it is empty. */
	static String child(XmlReader.Element e, String name){
		XmlReader.Element c = e.getChildByName(name);
		return c == null || c.getText() == null || c.getText().equals("") ? null : c.getText();
	}
	
	/**
	 * The characters of a text and its tspans. Each of Inkscape's lines (a tspan with
	 * sodipodi:role="line") after the first starts a new line.
	 */
	static String text(XmlReader.Element e){
		String s = e.getText() == null ? "" : e.getText();
		for(int i = 0; i < e.getChildCount(); i++){
			XmlReader.Element c = e.getChild(i);
			if(c.getName().equals("tspan"))
				s += (s.length() > 0 && c.getAttribute("sodipodi:role", "").equals("line") ? "\n" : "") + text(c);
		}
		return s;
	}
	
	/**
	 * The nodes of path data d in its own coordinates: the end point of every segment, so curves
	 * and arcs give their end points only. Z adds no point.
	 */
	static Array<Vector2> path(String d){
		Array<Vector2> points = new Array<Vector2>();
		Vector2 p = new Vector2(), start = new Vector2();
		Matcher t = command.matcher(d);
		while(t.find()){
			char c = t.group(1).charAt(0), u = Character.toUpperCase(c);
			FloatArray v = numbers(t.group(2));
			int n = u == 'Z' ? 0 : new int[]{2, 2, 1, 1, 6, 4, 4, 2, 7}["MLHVCSQTA".indexOf(u)];
			if(n == 0) p.set(start);
			// pairs after the first of a moveto are linetos
			for(int i = 0; n > 0 && i + n <= v.size; i += n){
				float x = c == u ? 0 : p.x, y = c == u ? 0 : p.y;
				if(u == 'H') p.x = x + v.get(i);
				else if(u == 'V') p.y = y + v.get(i);
				else p.set(x + v.get(i + n - 2), y + v.get(i + n - 1));
				if(u == 'M' && i == 0) start.set(p);
				points.add(new Vector2(p));
			}
		}
		return points;
	}
}
