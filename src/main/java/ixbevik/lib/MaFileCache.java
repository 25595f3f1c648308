/*
 * Acts as a process-wide cache of internal asset contents keyed by path, held in static fields.
 * load reads a file once and stores parsed XML for .svg, raw bytes for .pak and .png, and text for
 * anything else. get loads on demand and returns an Object whose type depends on that extension.
 * loadFolder loads every file in a listed folder and records the folder for hasFolder, and the
 * constructor and clear both replace the maps.
 */
package ixbevik.lib;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.util.HashMap;

import ixbevik.libese.App;
import ixbevik.libese.Logg;
import ixbevik.libese.MaSystem;

public class MaFileCache {
    static HashMap<String, Object> files = new HashMap<String, Object>();
    static Array<String> folders = new Array<String>();

	public MaFileCache() {
		files = new HashMap<String, Object>();
        folders = new Array<String>();
	}


    public static XmlReader.Element loadSVG(FileHandle f) {
		XmlReader reader = new XmlReader();
        // On a parse failure the error is logged and an empty element named "a" is returned, so
        // the result is never null.
        XmlReader.Element svg = new XmlReader.Element("a", null);
        try {
			svg = reader.parse(f);
            }
        catch(Exception e){
            Gdx.app.log("test", "Error loading " + f);

        }
        return svg;
    }

    public static boolean hasFolder(String folder){
        return folders.contains(folder,false);
    }

    public static boolean has(String f){
        return files.containsKey(f);
    }

    public static void load(String f){
        // A file that does not exist is not cached, so each later load or get checks for it again
        // and logs again.
        if (!files.containsKey(f)) {
            if (Gdx.files.internal(f) != null) {
                if (Gdx.files.internal(f).exists()){
                    Logg.log("loading:" + f);
                    if (f.endsWith(".svg")) {
                        files.put(f, loadSVG(Gdx.files.internal(f)));
                    } else if (f.endsWith(".pak")|| f.endsWith(".png")) {
                        files.put(f, Gdx.files.internal(f).readBytes());
                    } else {
                        files.put(f, Gdx.files.internal(f).readString());

                    }

                }
                else Logg.log("File doesn't exist: " + f);

            } else Logg.log("Can't read: " + f);
        }
    }


    public static Object get(String f) {
        load(f);
        if (files.containsKey(f) == false) {
            Logg.log("Error opening: " + f);
            // An unloadable path yields an empty String rather than null.
            return "";
        }
        return files.get(f);
    }


    public static void loadFolder(String f){
        Logg.log("CacheFolder:",f);
        // The folder is recorded before listing, so hasFolder is true even if nothing was found.
        folders.add(f);
        FileHandle cefiles [];
        // On Android or iOS the folder is listed directly; elsewhere a "./bin/" prefixed path is
        // tried first, with a fallback to the plain path when it lists nothing.
        if (Gdx.app.getType()==Application.ApplicationType.Android || App.system == MaSystem.iOS)cefiles = Gdx.files.internal(f+"/").list();
        else {
            cefiles = Gdx.files.internal("./bin/"+f+"/").list();
            if (cefiles.length == 0) {
                cefiles = Gdx.files.internal(f + "/").list();
            }
        }
        for (FileHandle cf:cefiles){
            // The cache key is f followed directly by the file name, so "data/" and "a.png" give
            // "data/a.png", and the "./bin/" prefix is never part of the key.
            load(f+cf.name());
          }
    }

    public static void clear(){
        files = new HashMap<String, Object>();
        folders = new Array<String>();

    }



}
