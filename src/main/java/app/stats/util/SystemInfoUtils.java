/*
 * Collects device facts for event payloads, reading the platform on each call and turning null or
 * refused reads into "". Only two values are kept: the user agent, cached on first call, and the
 * advertising id, which one background thread fetches by binding the Play services id service and
 * stores when the answer arrives. Early calls therefore get "" for the ad id and later calls the
 * real value.
 */
package app.stats.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Device values sent with every event. Values the platform does not give (missing permission,
 * no SIM, newer Android versions) come back as empty strings.
 */
public class SystemInfoUtils {
    /**
     * Action, package and interface descriptor of the Play services advertising id service; the
     * descriptor is written as the parcel's interface token before the call.
     */
    private static final String AD_ID_SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String AD_ID_SERVICE_PACKAGE = "com.google.android.gms";
    private static final String AD_ID_SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Longest wait for the binding; after a timeout the id stays "" for the rest of the process,
     * since the lookup is never started again.
     */
    private static final long AD_ID_BIND_TIMEOUT_SECONDS = 10;

    /**
     * volatile so a value stored on one thread is seen by readers on other threads without a lock.
     */
    private static volatile String userAgent;
    private static volatile String androidAdId;
    /**
     * Read and set only under the class lock in getAndroidAdId, and never reset.
     */
    private static boolean adIdLookupStarted;

    /**
     * Language tag of the default locale, e.g. "zh-CN".
     */
    public static String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    /**
     * Large and extra-large screen layouts count as tablets.
     */
    public static boolean isTablet(Context context) {
        // The size bits are masked out of screenLayout; their constants rise with size, so one
        // comparison with LARGE also takes in XLARGE.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Metrics of the whole display, system bars included.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            dm.setTo(context.getResources().getDisplayMetrics());
        }
        return dm;
    }

    /**
     * Needs READ_PHONE_STATE; Android 10 and later refuse it to ordinary apps.
     */
    public static String getImei(Context context) {
        // Checked first so the telephony call is skipped without the permission; the catch covers
        // systems that throw even when it is granted.
        if (!canReadPhoneState(context)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return emptyIfNull(tm.getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Needs READ_PHONE_STATE; Android 10 and later refuse it to ordinary apps.
     */
    public static String getImsi(Context context) {
        if (!canReadPhoneState(context)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return emptyIfNull(tm.getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return emptyIfNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * The Google advertising id. It is asked from Google Play services once, in the background,
     * because the answer comes over a service binding; until it arrives, and on devices without
     * Play services, this gives "".
     */
    public static String getAndroidAdId(Context context) {
        synchronized (SystemInfoUtils.class) {
            if (!adIdLookupStarted) {
                // Set inside the lock before the thread starts, so concurrent first callers start
                // only one lookup.
                adIdLookupStarted = true;
                final Context appContext = context.getApplicationContext();
                new Thread(() -> androidAdId = fetchAdvertisingId(appContext), "ad-id-lookup").start();
            }
        }
        return emptyIfNull(androidAdId);
    }

    /**
     * The WebView user agent, read once; falls back to the VM's http.agent when no WebView is
     * available.
     */
    public static String getUserAgent(Context context) {
        // No lock here: two first callers may both read the agent and the later store wins; once
        // set, even to "", it is never read again.
        if (userAgent == null) {
            String ua;
            try {
                ua = WebSettings.getDefaultUserAgent(context);
            } catch (RuntimeException e) {
                // A missing WebView makes getDefaultUserAgent throw; http.agent may itself be
                // null.
                ua = System.getProperty("http.agent");
            }
            userAgent = emptyIfNull(ua);
        }
        return userAgent;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /**
     * Name of the registered mobile network operator, "" without one.
     */
    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : emptyIfNull(tm.getNetworkOperatorName());
    }

    private static boolean canReadPhoneState(Context context) {
        return context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Binds the Play services advertising id service, waits for it on this background thread and
     * reads the id with the service's first transaction. Any failure gives null.
     */
    private static String fetchAdvertisingId(Context context) {
        // Capacity one: the first connected binder is kept and any later offer is dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(AD_ID_SERVICE_ACTION);
        intent.setPackage(AD_ID_SERVICE_PACKAGE);
        boolean bound = false;
        try {
            // Without Play services this returns false and the lookup ends with null; bound tells
            // the finally block whether unbindService is owed.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!bound) {
                return null;
            }
            // onServiceConnected is delivered on the main thread, which is why this wait runs on
            // the lookup thread; on the main thread it could only time out.
            IBinder binder = binders.poll(AD_ID_BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(AD_ID_SERVICE_INTERFACE);
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // Rethrows any exception the service wrote into the reply, which the outer catch
                // turns into null, before the string is read.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path after a successful bind, including a timeout and a failed
            // transaction.
            if (bound) {
                context.unbindService(connection);
            }
        }
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
