/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package ixbevik.brickextreme;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ixbevik.brickextreme.permission.C2D_MESSAGE";
    }
}
