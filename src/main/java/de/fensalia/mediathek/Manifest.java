/*
 * Holds permission names as string constants, grouped under a nested permission class; two use the
 * app's own namespace, one a platform permission.
 */
package de.fensalia.mediathek;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="de.fensalia.mediathek.permission.C2D_MESSAGE";
        public static final String MEDIA_CONTENT_CONTROL="android.permission.MEDIA_CONTENT_CONTROL";
        public static final String RECEIVE_ADM_MESSAGE="de.fensalia.mediathek.permission.RECEIVE_ADM_MESSAGE";
    }
}
