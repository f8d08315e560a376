/*
 * String constants naming two permissions: one scoped to this package's name and one platform
 * permission.
 */
package dorretro.g99;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "dorretro.g99.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL =
            "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
