/*
 * Holds a named set of functions, variables, locale strings and nested objects, each in its own
 * map that the constructor creates empty.
 */
package ixbevik.hermes;

import com.badlogic.gdx.Preferences;

import java.util.HashMap;

import ixbevik.libese.MaSaveable;

public class HermesObject implements MaSaveable {
	
	public HashMap<String,String> functions;
	public HashMap<String,Object> variables;
	public HashMap<String,String> locale;
	public HashMap<String,HermesObject> objects;
	
	public HermesObject(){
		functions  = new HashMap<String,String>();
		variables  = new HashMap<String,Object>();
		locale     = new HashMap<String,String>();
		objects    = new HashMap<String,HermesObject>();
	}
	
	/**
	 * Empties functions, variables and nested objects, while the locale map keeps its entries.
	 */
	public void clear( boolean onlyLocal ){
		functions.clear();
		variables.clear();
		objects.clear();
	}
	
	@Override
	public void save(Preferences prefs, String pre) {
		
	}

	@Override
	public void load(Preferences prefs, String pre) {
		
	}

}
