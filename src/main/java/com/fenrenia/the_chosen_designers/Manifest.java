/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.fenrenia.the_chosen_designers;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenrenia.the_chosen_designers.permission.C2D_MESSAGE";
    }
}
