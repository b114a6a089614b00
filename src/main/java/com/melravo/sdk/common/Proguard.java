package com.melravo.sdk.common;

/**
 * Marker interfaces: classes that implement them keep their names (Keep) or their methods
 * (KeepMethods) when the app is shrunk.
 */
public interface Proguard {

    /**
     * No members; a class opts in just by implementing it.
     */
    interface Keep {
    }

    interface KeepMethods {
    }
}
