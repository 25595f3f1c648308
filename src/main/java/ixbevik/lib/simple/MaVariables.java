/*
 * Lazily created string-keyed store of mixed values with typed getters. Writes create the map on
 * demand; every read returns its default while the map is null or the key is absent.
 */
package ixbevik.lib.simple;

import com.badlogic.gdx.utils.ArrayMap;

import ixbevik.newton.NeCommonAnimations;

public class MaVariables {
    public ArrayMap<String,Object> variables = null;

    public void clear() {
        if (variables == null) {
            init();
        }
        variables.clear();
    }

    public void incInt(String variable,int howMuch)
    {
        // A missing key counts from 0, so incInt on a new key with 5 stores 5, not the 4 that
        // getInt's -1 default would give.
        put(variable,getInt(variable,0)+howMuch);
    }

    public void init() {
        variables = new ArrayMap<String, Object>();
    }

    public void put(String variable,Object object)
    {
        if (variables==null)
        {
            init();
        }
        variables.put(variable,object);
    }

    public String getString(String variable,String def)
    {
        if (variables!=null && variables.containsKey(variable)) return ((String)variables.get(variable));
        return def;
    }
    public boolean getBoolean(String variable,boolean def)
    {
        if (variables!=null && variables.containsKey(variable)) return ((Boolean)variables.get(variable));
        return def;
    }
    public NeCommonAnimations getCommonAnimation(String variable,NeCommonAnimations def)
    {
        if (variables!=null && variables.containsKey(variable)) return ((NeCommonAnimations)variables.get(variable));
        return def;
    }

    public boolean containsKey(String key)
    {
        return (variables!=null && variables.containsKey(key));
    }

    /**
     * Returns null both for a missing key and for a key stored with null; containsKey tells them
     * apart.
     */
    public Object get(String variable)
    {
        if (variables!=null && variables.containsKey(variable)) return variables.get(variable);
        return null;
    }

    public Object get(String variable,Object def)
    {
        if (variables!=null && variables.containsKey(variable)) return variables.get(variable);
        return def;
    }

    public int getInt(String variable)
    {
        // -1 is returned for a missing key, which cannot be told apart from a stored -1.
        return getInt(variable,-1);
    }

    public int getInt(String variable,int def)
    {
        // The casts assume the stored type: a value put as 3L makes getInt throw
        // ClassCastException, and a key stored with null makes the primitive getters throw when
        // unboxing.
        if (variables!=null && variables.containsKey(variable)) return ((Integer)variables.get(variable));
        return def;
    }
    public float getFloat(String variable,float def)
    {
        if (variables!=null && variables.containsKey(variable)) return ((Float)variables.get(variable));
        return def;
    }
    public long getLong(String variable,long def)
    {
        if (variables!=null && variables.containsKey(variable)) return ((Long)variables.get(variable));
        return def;
    }
}
