/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.branetro.dailymusic;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.branetro.dailymusic.permission.C2D_MESSAGE";
    }
}
