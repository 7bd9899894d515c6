/*
 * Permission names for this package, held as string constants that code can refer to.
 */
package net.lordarel.app_43249;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="net.lordarel.app_43249.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="net.lordarel.app_43249.permission.MAPS_RECEIVE";
    }
}
