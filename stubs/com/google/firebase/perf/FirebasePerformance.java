/*
 * Stand-in for Firebase Performance Monitoring (not to be had here): keeps whether collection is
 * switched on. Nothing is measured or sent.
 */
package com.google.firebase.perf;

public class FirebasePerformance {
    private static FirebasePerformance instance;
    private boolean collectionEnabled;

    public static synchronized FirebasePerformance getInstance() {
        if (instance == null) instance = new FirebasePerformance();
        return instance;
    }

    public void setPerformanceCollectionEnabled(boolean enable) {
        collectionEnabled = enable;
    }

    public boolean isPerformanceCollectionEnabled() {
        return collectionEnabled;
    }
}
