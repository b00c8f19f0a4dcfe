/*
 * Reads string settings from /assets/config.properties on the classpath, loading the file on the
 * first lookup and keeping it for the rest of the process.
 */
package com.galvarel.common;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {

    private static final String TAG = "GalnovioSDK";

    private static Properties properties;

    private static String readConfigValue(String key) {
        if (properties == null) {
            Properties loaded = new Properties();
            // If the file is missing or cannot be read, the error is swallowed and an empty set is
            // cached, so every key then returns null and no reload is tried.
            try (InputStream resourceAsStream = PropertiesUtils.class.getResourceAsStream("/assets/config.properties")) {
                loaded.load(resourceAsStream);
            } catch (Exception ignored) {

            }
            properties = loaded;
        }
        return properties.getProperty(key);
    }

    public static String getBasicConfigValueFromAssets(String key) {
        return readConfigValue(key);
    }
}
