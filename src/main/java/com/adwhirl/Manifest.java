/*
 * Exposes a custom permission name as a compile-time string constant.
 */
package com.adwhirl;

public final class Manifest {
    public static final class permission {
        /**
         * Being a constant, its value is copied into any code that reads it.
         */
        public static final String C2D_MESSAGE="com.minevel.sport360.permission.C2D_MESSAGE";
    
    }
}
