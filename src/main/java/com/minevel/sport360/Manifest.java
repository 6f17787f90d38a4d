/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.minevel.sport360;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.minevel.sport360.permission.C2D_MESSAGE";
    } 
}
