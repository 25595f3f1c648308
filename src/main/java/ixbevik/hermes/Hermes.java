/*
 * Loads localized strings into a key-to-text map and looks them up for display. isPresent reports
 * whether a hermes data file or any locale file exists, setting localeOnly when only locale files
 * are found. init reads the English file and then, for any other App.locale, that language's file,
 * so its entries replace English ones while keys it lacks keep the English text. gl translates
 * through the map, and action forwards a named action to the game.
 */
package ixbevik.hermes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;

import ixbevik.lib.simple.Msi;
import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSaveable;

public class Hermes implements MaSaveable { 
	
	public HashMap<String,String> locale;
	
	public static boolean localeOnly = false;
	
	public static boolean isPresent(){
		localeOnly = false;
		if (!Gdx.files.internal("hermes/global.hermes").exists()){
			if (Gdx.files.internal("locale/global.en").exists()){
				localeOnly = true;
			}else if (Gdx.files.internal("locale/global."+App.locale).exists()){
				Logg.log("hermes: locale");
				localeOnly = true;
			}else{
				Logg.log("hermes: nope");
				return false;
			}
		}
		return true;
	}
	
	public Hermes(){
		locale = new HashMap<String,String>();
	}
	
	public void init(){
		loadData("hermes/global.hermes");
		
		loadLocale("locale/global.en");
		if (!App.locale.equals("en")){
			loadLocale("locale/global."+App.locale);
		}
	}
	
	public void loadData(String file){
		
		if (!Gdx.files.internal(file).exists()) return;
		
	}
	
	public void loadLocale(String file){
		if (!Gdx.files.internal(file).exists()) return;
		
		String text = Gdx.files.internal(file).readString("UTF-8");
		if (text!=null){
			String[] sh = text.split("\n");
			for (int s=0; s<sh.length; s++){
				loadLocaleLine(sh[s]);
			}
		}
		
	}
	
	public void loadLocaleLine(String line){
		// Each line is key|text: "Play | Jouer" gives key "Play" and text "Jouer". trim also drops
		// a trailing carriage return, sections after a second | are ignored, and lines with no
		// text are skipped.
		String[] shards = line.split("\\|");
		if (shards.length>1 && !shards[1].trim().equals("")){
			locale.put(shards[0].trim(), shards[1].trim());
		}
	}
	
	public String gl(String input){
		boolean hadLine = false;
		
		// Keys cannot hold | because lines are split on it, so a | in the input is looked up as a
		// backtick and turned back into | in the result; unknown strings come back unchanged.
		if (input.contains("|")){
			input = input.replace('|', '`');
			hadLine = true;
		}
		
		String returning = "";
		if (locale.containsKey(input)){
			returning = locale.get(input);
		}else returning = input;
		if (hadLine) returning = returning.replace('`', '|');
		return returning;
	}
	
	public void action(String hAction, Actor a, Msi game){
		
		game.action(a, hAction);
		
	}
	
	public void update(){
		
	}
	
	@Override
	public void save(Preferences prefs, String preamb){
		
	}
	@Override
	public void load(Preferences prefs, String preamb){
		
	}
	
}
