package ixbevik.lib.simple;

import ixbevik.libese.App;
import ixbevik.libese.IActivityHandler;

/**
 * The App of a game built on Msi screens: passes its orders to the host and gives back the
 * answers (order, getIAnswer, getSAnswer).
 */
public class MsiApp extends App {

    public MsiApp(IActivityHandler handler) {
        super(handler);
    }
}
