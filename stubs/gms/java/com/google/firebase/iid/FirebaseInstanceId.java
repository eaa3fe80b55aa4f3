/* Stand-in for Firebase Instance ID (needs the Play services app on a device): only the members Liberty calls. */
package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

/** Hands the app its registration token: made once per install, then kept in the app's own storage. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        try {
            // Firebase finds the app's context on its own; the stand-in asks the running process.
            Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            SharedPreferences store = app.getSharedPreferences("firebase_instance_id_standin", 0);
            if (store.getString("token", null) == null) {
                store.edit().putString("token", UUID.randomUUID().toString()).commit();
            }
            return store.getString("token", null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
