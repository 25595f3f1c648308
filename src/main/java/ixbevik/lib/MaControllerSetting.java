/*
 * Stores one player's controller choice and a list of custom button maps, and persists them to the
 * app's Preferences under keys built from "CON", the slot number nr and a per-field suffix, with a
 * per-entry index for map items. save writes the count and then each entry before flushing, and
 * load clears map and rebuilds it from that count.
 */
package ixbevik.lib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;

import ixbevik.libese.App;

public class MaControllerSetting {
    public int type = -1;
    public int controllerNumber = -1;
    public int portrait = 0;
    public boolean ready = false;
    public Array<MaControllerCustomMap> map = new Array<MaControllerCustomMap>();

    /**
     * Pads map with new entries up to size and never shrinks it.
     */
    public void create(int size){
        while (map.size<size){
            map.add(new MaControllerCustomMap());
        }
    }

    public void save(int nr){
        Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
        p.putInteger("CON"+nr+"t",type);
        p.putInteger("CON"+nr+"cnn",controllerNumber);
        // load reads only this many indexed entries, so entries left from a longer earlier save
        // are ignored.
        p.putInteger("CON"+nr+"s",map.size);
        for(int i=0;i<map.size;i++){
            MaControllerCustomMap m = map.get(i);
            p.putInteger("CON"+nr+"m"+i+"bc",m.buttonCode);
            p.putInteger("CON"+nr+"m"+i+"cn",m.controllerNumber);
            // The controller type is stored as an enum ordinal, so the stored number depends on
            // the enum's declaration order.
            p.putInteger("CON"+nr+"m"+i+"ct",m.controllerType.ordinal());
            p.putInteger("CON"+nr+"m"+i+"di",m.direction);
            p.putInteger("CON"+nr+"m"+i+"ty",m.type);
        }
        p.flush();


    }

    public void load(int nr){
        Preferences p = Gdx.app.getPreferences(App.prefix+"pref");
        // Default when nothing is saved: slot 0 gets -1 and every other slot gets -2.
        if (nr == 0)type = -1;
        else type = -2;
        type = p.getInteger("CON"+nr+"t",type);
        controllerNumber = p.getInteger("CON"+nr+"cnn",controllerNumber);
        map.clear();
        int size = p.getInteger("CON"+nr+"s",0);
        for(int i=0;i<size;i++){
            MaControllerCustomMap m = new MaControllerCustomMap();
            m.buttonCode = p.getInteger("CON"+nr+"m"+i+"bc",m.buttonCode);
            m.controllerNumber = p.getInteger("CON"+nr+"m"+i+"cn",m.controllerNumber);
            // A stored ordinal outside the enum's range throws and is caught, so the entry keeps
            // the type it was created with.
            try {
                m.controllerType = MaControllerType.values()[p.getInteger("CON"+nr+"m"+i+"ct",m.controllerType.ordinal())];
            }catch(Exception ex){

            }
            m.direction = p.getInteger("CON"+nr+"m"+i+"di",m.direction);
            m.type = p.getInteger("CON"+nr+"m"+i+"ty",m.type);
            map.add(m);
        }
    }
}
