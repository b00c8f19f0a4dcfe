// Stand-in for the ShareTrace SDK (an outside install-attribution service): receives the answer of
// ShareTrace.getInstallTrace.
package cn.net.shoot.sharetracesdk;

public interface ShareTraceInstallListener {
    void onInstall(AppData appData);

    void onError(int code, String msg);
}
