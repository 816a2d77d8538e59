/*
 * Gives the Firebase client the application context when the app process starts.
 */
package com.gallalix.tableno21;

import android.app.Application;

import com.firebase.client.Firebase;

public class Life extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Firebase.setAndroidContext(this);
    }
}
