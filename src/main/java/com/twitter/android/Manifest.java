/*
 * Exposes one permission name as a compile-time string constant for code to reference.
 */
package com.twitter.android;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.minevel.sport360.permission.C2D_MESSAGE";
    }
}
