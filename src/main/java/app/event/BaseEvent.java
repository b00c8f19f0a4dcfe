/*
 * Collects the app, device, install and account fields shared by reported events and turns them
 * into JSON through Gson. The Context constructor fills each field once, from Android build data,
 * system helpers and the LocalConfigManager singleton; subclasses then set type and the events
 * list. Only Expose fields take part in toJson and fromJson, and toJson returns a preset string
 * instead when one is set. A static counter hands out sequence numbers shared by all event
 * classes.
 */
package app.event;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.stats.AppLifecycleTracker;
import app.stats.provider.InstallIdProvider;
import sdk.reporting.DeviceIdProvider;
import sdk.reporting.LocalConfigManager;
import sdk.reporting.PlatformIdProvider;
import app.stats.util.AppInfo;
import app.stats.util.NetworkUtils;
import app.stats.util.SystemInfoUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.umeng.commonsdk.UMConfigure;
import com.milefen.gaming.GameSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * All level of events should extend this base event to get common properties.
 *
 * @param <T> Event object type.
 */
public abstract class BaseEvent<T> {
    /**
     * Public so that subclass constructors can assign it; each one does so from an EventKind
     * string after super(context) returns.
     */
    @Expose
    @SerializedName("mt")
    public String type;
    @Expose
    @SerializedName("u_age")
    private String ageRange;
    @Expose
    @SerializedName("u_gender")
    private String gender;
    @Expose
    @SerializedName("lon")
    private String longitude;
    @Expose
    @SerializedName("lat")
    private String latitude;
    @Expose
    @SerializedName("pkg")
    private String packageName;
    @Expose
    @SerializedName("dname")
    private String appName;
    @Expose
    @SerializedName("ak")
    private String appKey;
    @Expose
    @SerializedName("vn")
    private String versionName;
    @Expose
    @SerializedName("vc")
    private int versionCode;
    @Expose
    @SerializedName("svc")
    private int sdkVersion;
    @Expose
    @SerializedName("pf")
    private String platform;
    @Expose
    @SerializedName("osv")
    private String osVersion;
    @Expose
    @SerializedName("osvc")
    private int osSdkInt;
    @Expose
    @SerializedName("tz")
    private String timezone;
    @Expose
    @SerializedName("ts")
    private long timestamp;
    @Expose
    @SerializedName(value = "lang")
    private String language;
    @Expose
    @SerializedName(value = "dt")
    private String deviceType;
    @Expose
    @SerializedName(value = "screen")
    private String screenSize;

    @Expose
    @SerializedName(value = "o")
    private String orientation;
    @Expose
    @SerializedName(value = "density")
    private float density;
    @Expose
    @SerializedName(value = "imei")
    private String imei;
    @Expose
    @SerializedName(value = "imsi")
    private String imsi;
    @Expose
    @SerializedName(value = "aid")
    private String androidId;
    @Expose
    @SerializedName(value = "idfa")
    private String idfa;
    @Expose
    @SerializedName(value = "aaid")
    private String androidAdId;

    @Expose
    @SerializedName(value = "ua")
    private String userAgent;
    @Expose
    @SerializedName(value = "man")
    private String manufacturer;
    @Expose
    @SerializedName(value = "model")
    private String model;
    @Expose
    @SerializedName(value = "carrier")
    private String carrier;
    @Expose
    @SerializedName(value = "nt")
    private String networkType;
    @Expose
    @SerializedName(value = "pid")
    private String platformId;
    @Expose
    @SerializedName(value = "yldid")
    private String deviceId;
    @Expose
    @SerializedName(value = "channel")
    private String channel;
    @Expose
    @SerializedName(value = "umid")
    private String umId;
    @Expose
    @SerializedName(value = "at")
    private long activeTime;
    @Expose
    @SerializedName(value = "uak")
    private String userKey;
    /**
     * Serialized under "data". The Context constructor starts it as an empty list, and subclasses
     * replace it through setEvents or set it to null.
     */
    @Expose
    @SerializedName(value = "data")
    public List<T> events;
    /**
     * Boxed so that it can stay null; Gson leaves null fields out by default, so uid is sent only
     * when the constructor assigned it.
     */
    @Expose
    @SerializedName(value = "uid")
    private Long userId;
    @Expose
    @SerializedName(value = "iv")
    private String installVersion;
    @Expose
    @SerializedName(value = "ic")
    private String installChannel;
    @Expose
    @SerializedName(value = "puid")
    private Long parentUserId;
    @Expose
    @SerializedName(value = "status")
    private Integer status;
    @Expose
    @SerializedName(value = "bi")
    private String buildInfo;
    @Expose
    @SerializedName(value = "oaid")
    private String oaid;
    /**
     * Only the Context constructor sets this to true; an object from the no-argument constructor
     * keeps false unless the parsed JSON supplies it.
     */
    @Expose
    @SerializedName(value = "is")
    private boolean initialized;
    @Expose
    @SerializedName(value = "ug")
    private String userGroup;

    /**
     * Starts at 0 for each process and is shared by every subclass and entry type.
     */
    public static long sequence = 0;

    /**
     * Preset JSON string returned by toJson instead of serializing the event.
     */
    private String cachedJson = null;

    /**
     * Has no Expose annotation, so it never appears in toJson output.
     */
    private String endpoint;

    /**
     * Expose with both flags false keeps this out of both toJson and fromJson, despite the
     * annotation.
     */
    @Expose(serialize = false, deserialize = false)
    private int sequenceNo;

    /**
     * Gives Gson a no-argument constructor for fromJson. No app or device values are read.
     */
    public BaseEvent() {

    }

    /**
     * Every value is read once here, so later device, network or config changes do not reach an
     * event that is already built.
     */
    public BaseEvent(Context context) {
        appKey = GameSDK.getAppKey();
        sdkVersion = 90;
        packageName = AppInfo.getPackageName(context);
        appName = AppInfo.getAppName(context);
        versionName = AppInfo.getVersionName(context);
        versionCode = AppInfo.getVersionCode(context);
        platform = "android";
        osVersion = Build.VERSION.RELEASE;
        osSdkInt = Build.VERSION.SDK_INT;
        timezone = TimeZone.getDefault().getID();
        timestamp = System.currentTimeMillis();
        language = SystemInfoUtils.getLanguage();
        if (SystemInfoUtils.isTablet(context)) {
            deviceType = "table";
        } else {
            deviceType = "phone";
        }
        DisplayMetrics dm = SystemInfoUtils.getDisplayMetrics(context);
        // Width, then height, in pixels; for example, 1080 and 2340 give "1080x2340".
        screenSize = dm.widthPixels + "x" + dm.heightPixels;
        imei = SystemInfoUtils.getImei(context);
        imsi = SystemInfoUtils.getImsi(context);
        androidId = SystemInfoUtils.getAndroidId(context);
        androidAdId = SystemInfoUtils.getAndroidAdId(context);
        // if there is no imei, use aid as idfa
        if (TextUtils.isEmpty(imei)) {
            idfa = SystemInfoUtils.getAndroidId(context);
        } else {
            idfa = imei;
        }
        deviceId = DeviceIdProvider.getInstance().getDeviceId(context);
        // The user agent is read only while the tracker reports that it is not activated, and from
        // GameSDK's main context rather than the one passed in; otherwise it stays null and is
        // left out of the JSON.
        if (!AppLifecycleTracker.isActivated()) {
            userAgent = SystemInfoUtils.getUserAgent(GameSDK.getMainContext());
        }
        manufacturer = Build.MANUFACTURER;
        model = SystemInfoUtils.getModel(context);
        carrier = SystemInfoUtils.getCarrier(context);
        networkType = NetworkUtils.getNetworkType(context);
        platformId = PlatformIdProvider.getInstance().getPlatformId(context);
        channel = GameSDK.getChannel();
        umId = UMConfigure.getUMIDString(context);

        activeTime = LocalConfigManager.getInstance().getActTime();
        userKey = LocalConfigManager.getInstance().getSessionKey();
        events = new ArrayList<T>();
        // A null or zero ID leaves userId null, so uid is omitted.
        if (LocalConfigManager.getInstance().getReUserId() != null && LocalConfigManager.getInstance().getReUserId() != 0) {
            userId = (long) LocalConfigManager.getInstance().getReUserId();
        }

        this.installVersion = LocalConfigManager.getInstance().getInstallVersion();
        this.installChannel = LocalConfigManager.getInstance().getInstallChannel();
        // Only a positive parent ID is stored; zero or a negative value leaves puid out.
        if (LocalConfigManager.getInstance().getParentUserId() > 0L) {
            this.parentUserId = LocalConfigManager.getInstance().getParentUserId();
        }
        this.status = LocalConfigManager.getInstance().getStatus();
        this.buildInfo = "Build/" + Build.ID;
        this.oaid = InstallIdProvider.getInstallId(context);
        this.initialized = true;
        // userGroup joins three segments with commas, in the order sampling, ab_group, group_id,
        // and a missing key gives an empty segment. For example, {sampling: 20.0, ab_group: "B",
        // group_id: 7.0} yields "20,B,7", while {ab_group: "B"} alone yields ",B,".
        if (!LocalConfigManager.getAbTest().isEmpty()) {
            Map<String, Object> abTest = LocalConfigManager.getAbTest();
            String sampling = "";
            if (abTest.containsKey("sampling")) {
                // Numeric entries are cast to Double and truncated by intValue, so 20.9 becomes
                // 20; a value of another type throws ClassCastException out of the constructor.
                sampling = sampling + ((Double) abTest.get("sampling")).intValue();
            }
            String abGroup = "";
            if (abTest.containsKey("ab_group")) {
                abGroup = abGroup + abTest.get("ab_group");
            }
            String groupId = "";
            if (abTest.containsKey("group_id")) {
                groupId = groupId + ((Double) abTest.get("group_id")).intValue();
            }
            userGroup = sampling + "," + abGroup + "," + groupId;
        }
    }


    /**
     * Increments before returning, under a lock on BaseEvent.class, so concurrent callers get
     * distinct values and the first call returns 1.
     */
    public static long nextSequence() {
        synchronized (BaseEvent.class) {
            return ++sequence;
        }
    }

    /**
     * Parses the JSON to an event model.
     *
     * @param jsonStr The JSON string.
     * @param clazz   The event class to be parsed.
     * @return A Event model.
     */
    public static BaseEvent fromJson(String jsonStr, Class clazz) {
        // Only Expose fields whose deserialize flag is true are read, so cachedJson, endpoint and
        // sequenceNo keep their defaults; clazz must name a BaseEvent subclass, or the cast throws
        // ClassCastException.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return (BaseEvent) gson.fromJson(jsonStr, clazz);
    }

    public List<T> getEvents() {
        return events;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setEvents(List<T> events) {
        this.events = events;
    }

    /**
     * In memory only, so the value is lost across a toJson and fromJson round trip.
     */
    public int getSequenceNo() {
        return sequenceNo;
    }

    public void setCachedJson(String cachedJson) {
        this.cachedJson = cachedJson;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getType() {
        return this.type;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Returns the preset JSON string if there is one, otherwise serializes the exposed fields.
     *
     * @return The JSON string.
     */
    public String toJson() {
        // A preset string wins even after later changes to fields or entries, so updates made
        // after setCachedJson do not show until it is set back to null.
        if (cachedJson != null) {
            return cachedJson;
        }
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        Gson gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(this);
    }
}
