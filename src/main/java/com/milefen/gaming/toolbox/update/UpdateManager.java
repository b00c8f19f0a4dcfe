/*
 * Offers an app update driven by the stored version-update config. checkUpdate compares the
 * config's target version with the installed one and shows a forced or optional dialog when the
 * target is newer. Accepting starts an APK download through ApkDownloader, whose callbacks drive a
 * progress dialog and re-show the dialog when the download completes or fails. The downloading and
 * dialogShowing flags allow one download and one update dialog at a time, and the shared instance
 * keeps them across callers.
 */
package com.milefen.gaming.toolbox.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.utils.Logger;

import app.reward.update.ApkDownloader;
import app.stats.util.AppInfo;
import sdk.reporting.LocalConfigManager;

import java.util.Arrays;
import java.util.Map;

public class UpdateManager{
    public static Logger logger = new Logger("GalnovioSDK");
    private Context context;
    private ApkDownloader downloader;
    /**
     * Set when the user accepts and cleared by the complete and failure callbacks; it stops a
     * second download from starting.
     */
    private boolean downloading;
    /**
     * Guards against stacking update dialogs; every path that closes or replaces a dialog must
     * clear it, or no update dialog shows again.
     */
    private boolean dialogShowing;
    private ProgressDialog progressDialog;
    public static UpdateManager instance = null;

    private UpdateManager(Context context) {
        this.context = context;
        if (downloader == null) {
            // The version and URL are read once here, so a later config change does not reach this
            // downloader.
            downloader = new ApkDownloader(context, getTargetVersion(), getUrl(), new DownloadListener() {
                @Override
                public void startDownload() {
                }

                @Override
                public void downloadComplete() {
                    downloading = false;
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    dialogShowing = false;
                    // After a completed download the dialog returns as forced, with no cancel
                    // button, half a second later on the main thread.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(true);
                        }
                    }, 500);
                }

                @Override
                public void downloadFailed() {
                    downloading = false;
                    // The progress dialog goes and the update is offered again, to try once more.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        // Nulled so that showProgressDialog builds a fresh dialog on the next
                        // attempt.
                        progressDialog = null;
                        dialogShowing = false;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(isMust());
                            }
                        });
                    }
                }

                @Override
                public void downloadProgress(int progress) {
                    if (progressDialog != null) {
                        progressDialog.setProgress(progress);
                    }
                }
            });
            // An APK already on disk at construction triggers downloadApk() right away.
            if (downloader.isApkDownloaded()){
                downloadApk();
            }
        }
    }

    public static UpdateManager getInstance(Context context) {
        if(instance == null) {
            instance = new UpdateManager(context);
        }
        // The dialogs show on the caller's screen, not on the one an earlier start left behind.
        instance.context = context;
        return instance;
    }

    private String getUrl() {
        Map<String, Object> config = LocalConfigManager.getInstance().getVersionUpdate();
        return config != null && config.containsKey("url") ? (String) config.get("url") : "";
    }

    private boolean isMust() {
        Map<String, Object> config = LocalConfigManager.getInstance().getVersionUpdate();
        return config != null && config.containsKey("must") ? (boolean) config.get("must") : false;
    }

    private String getTargetVersion() {
        Map<String, Object> config = LocalConfigManager.getInstance().getVersionUpdate();
        return config != null && config.containsKey("target_version") ? (String) config.get("target_version") : "";
    }

    private String getTitle() {
        Map<String, Object> config = LocalConfigManager.getInstance().getVersionUpdate();
        return config != null && config.containsKey("title") ? (String) config.get("title") : "";
    }

    private String getMessage() {
        Map<String, Object> config = LocalConfigManager.getInstance().getVersionUpdate();
        return config != null && config.containsKey("message") ? (String) config.get("message") : "";
    }

    /**
     * Returns a positive number when the server version is newer, a negative one when it is older
     * and zero when they are equal, comparing dot-separated parts by their leading digits. For
     * server "1.2.10" and current "1.2.9", the third parts differ and give 10 - 9 = 1. When all
     * shared parts match, the longer version wins: "1.2" against "1.2.0" gives 2 - 3 = -1.
     */
    private int compareVersion(String serverVersion) {
        String[] serverVersionList = serverVersion.split("\\.");
        String[] currentVersionList = AppInfo.getVersionName(context).split("\\.");
        int length = Math.min(currentVersionList.length, serverVersionList.length);
        logger.infoLog("serverversion: " + Arrays.toString(serverVersionList) + " currentversion: " + Arrays.toString(currentVersionList));
        int diff = 0;
        for (int i = 0; i < length; i++) {
            if (versionNumber(currentVersionList[i]) != versionNumber(serverVersionList[i])) {
                diff = versionNumber(serverVersionList[i]) - versionNumber(currentVersionList[i]);
                break;
            } else if (i == length - 1) {
                // Reached only when every part up to the shorter length has matched.
                diff = serverVersionList.length - currentVersionList.length;
            }

        }
        return diff;
    }

    /** The number a version part starts with: "2-beta" gives 2, "" or "beta" 0. */
    private static int versionNumber(String part) {
        // At most nine digits are kept, so the parsed value always fits in an int.
        String digits = part.replaceFirst("^(\\d{0,9}).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public void checkUpdate() {
        if (LocalConfigManager.getInstance().getVersionUpdate() != null) {
            String version = getTargetVersion();
            int diff = compareVersion(version);
            // Nothing is shown unless the target is strictly newer than the installed version.
            if (diff > 0) {
                if (isMust()) {
                    showDialog(true);
                    GalnovioEvents.onVersionUpdate("show_force_update_dialog");
                } else if (System.currentTimeMillis() -
                        LocalConfigManager.getInstance().getLastCheckUpdateTime() > 1L){
                    // Reached when more than 1 ms has passed since the stored check time; that
                    // time is then set to now.
                    showDialog(false);
                    GalnovioEvents.onVersionUpdate("show_udpate_dialog");
                    LocalConfigManager.getInstance().setLastCheckUpdateTime(System.currentTimeMillis());
                }
            }
        } else {
            // With no update config, the saved download id is reset and any downloaded APK is
            // deleted.
            logger.infoLog("don't need udpate");
            LocalConfigManager.getInstance().setDownloadApkId(0L);
            downloader.deleteApk();
            downloader.unregister();
        }
    }

    public void downloadApk(){
        downloader.download();
    }

    public void showDialog(final boolean force){
        // While a download runs, only the progress dialog is shown, whatever force says.
        if (downloader.isDownloading()){
            showProgressDialog();
        } else {
            if (!dialogShowing) {
                dialogShowing = true;
                String title;
                if (getTitle().isEmpty()) {
                    title = "更新提醒";
                } else {
                    title = getTitle();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title)
                        .setCancelable(false)
                        .setMessage(getMessage()).setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first tap starts the download; later taps while it runs only reopen
                        // dialogs.
                        if (!downloading) {
                            downloading = true;
                            GalnovioEvents.onVersionUpdate("click_download");
                            downloadApk();
                        }
                        // A forced dialog never just closes: it reappears if the APK is ready, and
                        // otherwise the progress dialog takes over.
                        if (force) {
                            if (downloader.isApkDownloaded()){
                                dialogShowing = false;
                                showDialog(true);
                            } else {
                                showProgressDialog();
                            }
                        } else {
                            dialogShowing = false;
                        }
                    }
                });
                // Only optional updates get a cancel button; both kinds ignore the back key
                // through setCancelable(false).
                if (!force) {
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogShowing = false;
                            GalnovioEvents.onVersionUpdate("click_cancel");
                        }
                    });
                }
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    public void showProgressDialog() {
        // Built once; while the dialog object exists, later calls neither show a second dialog nor
        // restart polling.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("更新进度");
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Progress is polled for the download id kept in the local config and reaches the bar
            // through downloadProgress.
            downloader.pollProgress(LocalConfigManager.getInstance().getDownloadApkId());
        }
    }

    /**
     * Callbacks from ApkDownloader; progress values go straight into a bar whose maximum is 100.
     */
    public interface DownloadListener {
        void startDownload();
        void downloadComplete();
        void downloadFailed();
        void downloadProgress(int progress);
    }
}
