package ixbevik.lib.simple;

import ixbevik.libese.TimeLogger;

/**
 * Timing checkpoints of one stretch of code: between start and finish each log goes to
 * TimeLogger, indented by its level.
 */
public class Togg {

    static boolean on = false;

    public static void start() {
        on = true;
        TimeLogger.timeLog("start");
    }

    public static void finish() {
        TimeLogger.timeLog("finish");
        on = false;
    }

    public static void log(int level, String label) {
        if (on) TimeLogger.timeLog("  ".repeat(level) + label);
    }
}
