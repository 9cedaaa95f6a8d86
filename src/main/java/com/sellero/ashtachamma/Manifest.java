/*
 * Holds the constant string naming the app's C2D_MESSAGE permission.
 */
package com.sellero.ashtachamma;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sellero.ashtachamma.permission.C2D_MESSAGE";
    }
}
