package ixbevik.lib.simple;

/**
 * The gestures MaGestures recognises.
 */
public enum MaGestureType {
    None, Tap, SwipeUp, SwipeDown, SwipeLeft, SwipeRight
}
