package gn.com.android.theme;

public final class Manifest {
    public static final class permission {
        /**
         * Package-prefixed permission name for cloud-to-device messages.
         */
        public static final String C2D_MESSAGE="gn.com.android.theme.permission.C2D_MESSAGE";
    }
}
