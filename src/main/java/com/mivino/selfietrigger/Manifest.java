/*
 * Holds one permission name string, C2D_MESSAGE, as a nested constant.
 */
package com.mivino.selfietrigger;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.mivino.selfietrigger.permission.C2D_MESSAGE";
    }
}
