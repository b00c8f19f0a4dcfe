package com.milefen.adsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import ads.core.sdk.manager.AdManager;

/**
 * Ad SDK initialization
 */
public class GalnovioAdSDK {
    private static final String TAG = "AdKitSDK";

    private static Context appContext;

    /**
     * Starts the ad manager with the stored context.
     */
    private static void startSdk() {
        AdManager.getInstance().init(appContext);
    }

    // Initializes the network SDK via reflection, if it is present.
    private static void initReflective(Context context, String appId, String appKey) {
        try {
            // A missing class only means that adapter is not bundled, which is why that case is
            // not printed below.
            Class<?> adapterClass = Class.forName("h.c.d.b.n");
            Method tryInitMethod = adapterClass.getMethod("init", Context.class, String.class, String.class);
            tryInitMethod.invoke(null, context, appId, appKey);
        } catch (Exception e) {
            if (e.getClass() != ClassNotFoundException.class) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Calls a public one-String method, found by name, on a new GalnovioEvents instance; any failure,
     * including an unknown name, is printed and ignored.
     */
    public static void invokeEvent(String methodName, String param) {
        try {
            Class<?> clazz = Class.forName("com.milefen.gaming.GalnovioEvents");
            Method method = clazz.getMethod(methodName, String.class);
            Constructor<?> c = clazz.getConstructor();
            Object events = c.newInstance();
            method.invoke(events, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * read meta-data from AndroidManifest.xml
     */
    public static String getValueFromKey(String key) {
        // Returns "" when the key is absent or the lookup fails, including when init has not yet
        // stored appContext.
        String retValue = "";
        try {
            ApplicationInfo appInfo = appContext.getPackageManager()
                .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            retValue = appInfo.metaData.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * SDK initialization
     *
     * @param context application Context
     * @param appId   the application id.
     * @param appKey  the application key.
     */
    public static void init(final Context context, String appId, String appKey) {
        // Must be stored first: startSdk and getValueFromKey both read appContext.
        appContext = context;
        initReflective(context, appId, appKey);

        startSdk();
    }

    public static void initAdOvhSDK(final Context context) {
        try {
            Class<?> adapterClass = Class.forName("com.galnovio.ovhadapter.AdapterOVH");
            Method tryInitMethod = adapterClass.getMethod("initSDK", Context.class, String.class);

            // The app id is read from manifest meta-data, so init must already have run.
            tryInitMethod.invoke(null, context, getValueFromKey("GALNOVIO_OPPO_APPID"));
        } catch (Exception e) {
            if (e.getClass() != ClassNotFoundException.class) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards to the Topon adapter's static method; if that class is absent, the exception is
     * printed.
     */
    public static void setNetworkLogDebug(final boolean enabled) {
        try {
            Class<?> adapterClass = Class.forName("com.galnovio.topono.AdapterTopon");
            Method setLogMethod = adapterClass.getMethod("setNetworkLogDebug", boolean.class);

            setLogMethod.invoke(null, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
