// Stand-in for the GrowingIO analytics SDK, which is not served here: the members the app calls,
// keeping the custom values it is given and sending nothing anywhere.
package com.growingio.android.sdk.collection;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();
    private final Map<String, String> customValues = new HashMap<>();
    private Configuration configuration;

    /**
     * The application argument is ignored here, while the SDK starts collecting for it.
     */
    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        INSTANCE.configuration = configuration;
        return INSTANCE;
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public GrowingIO setCS1(String key, String value) {
        customValues.put(key, value);
        return this;
    }

    public GrowingIO setCS3(String key, String value) {
        customValues.put(key, value);
        return this;
    }
}
