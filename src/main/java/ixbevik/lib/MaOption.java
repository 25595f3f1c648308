/*
 * A settings control that keeps one preference, stored under name, in App.prefix + "pref".
 * equivalents[i] is a stored value as text and names[i] is its label. refresh reads the typed
 * value, turns it back into text, and shows the label of the matching entry. update writes the
 * chosen value, flushes and refreshes.
 */
package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Locale;

import ixbevik.libese.App;

public class MaOption extends MaButton
{
		
	public MaFieldType optiontype;
	public String[] equivalents, names;
	public String defaultvalue;
	public int pos;

	public void refresh()
	{
		Preferences store = Gdx.app.getPreferences(App.prefix + "pref");
		
		String current = "";
		
		if(optiontype==MaFieldType.Boolean){
			boolean sv = store.getBoolean(name, getBoolean(defaultvalue));
			current = stringValue(sv);
		}
		else if(optiontype==MaFieldType.Int){
			int sv = store.getInteger(name, getInteger(defaultvalue));
			current = stringValue(sv);
		}
		else if(optiontype==MaFieldType.Float){
			float sv = store.getFloat(name, getFloat(defaultvalue));
			current = stringValue(sv);
		}
		else if(optiontype==MaFieldType.String){
			String sv = store.getString(name, defaultvalue);
			current = stringValue(sv);
		}
	
		// With no match, the label and pos stay as they were.
		for(int i=0;i<equivalents.length; i++){
			if(equivalents[i].equals(current)){
				text.setText(names[i]);
				pos = i;
				break;
			}
		}
	}
	
	public void update(int newPos)
	{
		// Going past the last entry wraps to 0, so callers can step through options with pos+1.
		if(newPos>=names.length) newPos = 0;
		pos = newPos;
		update(equivalents[newPos]);
	}
	
	public void update(String newValue)
	{
		Preferences store = Gdx.app.getPreferences(App.prefix + "pref");
		
		// A value not found in equivalents writes nothing, but the store is still flushed and
		// refreshed.
		for(int i=0;equivalents.length>i; i++){
			if(equivalents[i].equals(newValue))
			{
				text.setText(names[i]);
				if(optiontype==MaFieldType.Boolean){
					store.putBoolean(name, getBoolean(newValue));
				}
				else if(optiontype==MaFieldType.Int){
					store.putInteger(name, getInteger(newValue));
				}
				else if(optiontype==MaFieldType.Float){
					store.putFloat(name, getFloat(newValue));
				}
				else if(optiontype==MaFieldType.String){
					store.putString(name, newValue);
				}
				
			}
		}
		store.flush();
		refresh();
	}
	
	// CONVERSION METHODS //
	
	public static boolean getBoolean (String value){
		// Only the exact text "true" counts as true.
		return value.equals("true");
	}
	
	/**
	 * Unparsable text yields 0.
	 */
	public static int getInteger (String value){
		int r=0;
		try
		{
			Integer i = new Integer(value);
			r = i.intValue();
		}
		catch(Exception ex){}
		return r;
	}
	
	public static float getFloat (String value){
		float r=0;
		try
		{
			Float i = new Float(value);
			r = i.floatValue();
		}
		catch(Exception ex){}
		return r;
	}

	public static String stringValue (boolean value){
		return value?"true":"false";
	}
	
	public static String stringValue (float value){
		// "%f" gives six decimals, so 0.5 becomes "0.500000", and Float equivalents must be
		// written that way to match.
		return String.format(Locale.ROOT, "%f", value);
	}
	
	public static String stringValue (int value){
		return String.format(Locale.ROOT, "%d", value);
	}
	
	public static String stringValue (String value){
		return value;
	}
}
