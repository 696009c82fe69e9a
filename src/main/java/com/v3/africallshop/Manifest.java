/*
 * Declares the permission string for the custom cloud-to-device message permission.
 */
package com.v3.africallshop;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.v2.africallshop.permission.C2D_MESSAGE";
    }
}
