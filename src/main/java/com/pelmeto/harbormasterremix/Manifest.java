/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.pelmeto.harbormasterremix;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelmeto.harbormasterremix.permission.C2D_MESSAGE";
    }
}
