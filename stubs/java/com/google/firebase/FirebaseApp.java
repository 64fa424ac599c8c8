/*
 * Stand-in for Firebase's FirebaseApp, which no package registry here serves. There is no
 * Firebase project to connect to: initializing only hands back an app object.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    /**
     * A new object on every call; Firebase returns its one default app.
     */
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
