/*
 * Static helpers for Unix seconds, random ints and floats, sine and cosine taking degrees, and
 * lenient string-to-number parsing with defaults. They also read the value after a colon, convert
 * HSV to RGB and measure 1D or 2D distances. None of them keeps state of its own.
 */
package ixbevik.libese;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

public class Mel {
	public static long getUnixtime(){
		return System.currentTimeMillis()/1000;
	}
	
	/**
	 * Bounds are truncated to int first, so rand(1.9f, 3.7f) behaves as rand(1, 3).
	 */
	public static int rand(float start, float end){
		return rand((int)start,(int)end);
	}
	
	public static float sin(float angle){
		return (float) Math.sin(Math.toRadians(angle));
	}
	
	public static float cos(float angle){
		return (float) Math.cos(Math.toRadians(angle));
	}
	
	/**
	 * An empty argument list calls rand(0, -1), which returns 0, so elements[0] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Object randFrom(Object...elements){
		int r = rand(0,elements.length-1);
		return elements[r];
	}
	
	/**
	 * Both bounds are inclusive: for rand(2, 4) the scaled value lies in [2, 5) and the cast
	 * yields 2, 3 or 4.
	 */
	public static int rand(int start, int end){
		return (int) (Math.random()*(end+1-start) + start);
	}
	
	/**
	 * Unlike rand, the upper bound is excluded.
	 */
	public static float randF(float start, float end){
		return (float) (Math.random()*(end-start) + start);
	}
	//@formatter:off
	public static int getInt(String fi, int def){ try{ def = Integer.valueOf(fi); }catch(Exception e){} return def; }
	public static int getInt(String fi){ return getInt(fi, 0); }
	/**
	 * As in getInt, any exception from parsing, a null or malformed string included, returns def.
	 */
	public static long getLong(String fi, long def){ try{ def = Long.valueOf(fi); }catch(Exception e){} return def; }
	public static long getLong(String fi){ return getLong(fi, 0); }
	public static float getFloat(String fi, float def){ try{ def = Float.valueOf(fi); }catch(Exception e){} return def; }
	public static float getFloat(String fi){ return getFloat(fi, 0); }
	/**
	 * Takes the text after the first colon, up to any next colon, and trims it, so "speed: 12"
	 * gives 12. Text without a colon throws ArrayIndexOutOfBoundsException before the parse,
	 * outside the default's cover.
	 */
	public static int splitValue(String text, int i) { return getInt(text.split("\\:")[1].trim(),i );}
	public static float splitValue(String text, float i) { return getFloat(text.split("\\:")[1].trim(),i); }
	public static String splitValue(String text) { return text.split("\\:")[1].trim(); }
	
	/** Get proportional value **/
	public static float getProportional(float regionWidth, float f1, float f2) {
		return regionWidth*(f1/f2);
	}
	//@formatter:on
	public static String addZeroDots(int score) {
		// Groups thousands with the default locale's separator, so 1234567 becomes "1,234,567" in
		// an English locale.
		return String.format("%,d", score);
	}
	
	/**
	 * Skips as many characters as the prefix is long, without checking that fi starts with it:
	 * getInt("lvl12", "lvl", 0) returns 12.
	 */
	public static int getInt(String fi, String string, int i) {
		return getInt(fi.substring(string.length()), i);
	}
	
	/**
	 * Hue is measured in turns and wrapped into [0, 1), while saturation and value are clamped to
	 * [0, 1], and target keeps its alpha. Hue 0.5 at full saturation and value falls in sector 3
	 * with f 0, giving r 0, g 1, b 1.
	 */
	public static Color setColor (Color target, float hue, float saturation, float value) {
		float r = 0, g = 0, b = 0;
		saturation = MathUtils.clamp(saturation, 0, 1);
		while (hue < 0)
			hue += 1;
		while (hue >= 1)
			hue -= 1;
		value = MathUtils.clamp(value, 0, 1);
		float hf = hue * 6f;
		int ihf = (int)hf;
		float f = hf - ihf;
		float pv = value * (1 - saturation);
		float qv = value * (1 - saturation * f);
		float tv = value * (1 - (saturation * (1 - f)));
		switch (ihf) {
			case 0:
				r = value;
				g = tv;
				b = pv;
				break;
			case 1:
				r = qv;
				g = value;
				b = pv;
				break;
			case 2:
				r = pv;
				g = value;
				b = tv;
				break;
			case 3:
				r = pv;
				g = qv;
				b = value;
				break;
			case 4:
				r = tv;
				g = pv;
				b = value;
				break;
			case 5:
				r = value;
				g = pv;
				b = qv;
				break;
		}
		return target.set(r, g, b, target.a);
	}
	
	public static float dst (float x1, float y1, float x2, float y2) {
		float x_d = x2 - x1;
		float y_d = y2 - y1;
		return (float)Math.sqrt(x_d * x_d + y_d * y_d);
	}
	public static float dst (float x1, float x2) {
		float x_d = x2 - x1;
		return Math.abs(x_d);
	}
}
