// Stand-in for Firebase Remote Config (firebase-config is not served by any registry reached here).
// The Remote Config server is a local properties file named by the system property
// "obtanor.remoteconfig.file"; a key it doesn't hold reads as "", as on the real client.
package com.google.firebase.remoteconfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        Properties values = new Properties();
        String file = System.getProperty("obtanor.remoteconfig.file");
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                // no values fetched: every key reads as its default
            }
        }
        return values.getProperty(key, "");
    }
}
