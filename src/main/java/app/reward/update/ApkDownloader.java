/*
 * Fetches an update APK and opens the system installer for it. When the system downloads provider
 * is enabled, the file goes through DownloadManager into the app's external files folder. Its id
 * is saved in LocalConfigManager so a later instance can tell whether it finished or is still
 * running, and progress is polled on a background thread. Otherwise a worker thread streams the
 * file over HTTP. Completion arrives through the broadcast receiver registered in the constructor,
 * which must later be removed with unregister, and every outcome is reported to the optional
 * listener.
 */
package app.reward.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.milefen.gaming.GameSDK;
import com.milefen.gaming.GalnovioEvents;
import com.milefen.gaming.toolbox.update.UpdateManager;
import com.milefen.gaming.utils.Logger;

import sdk.reporting.LocalConfigManager;
import app.stats.util.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ApkDownloader {
    public DownloadManager downloadManager;
    /**
     * Set when a download is enqueued and again when a completion broadcast is checked; the status
     * checks read the id saved in LocalConfigManager instead.
     */
    private long downloadId;
    private static Logger logger = new Logger("DemoSDK");
    private Uri localUri;
    /**
     * Becomes true only after an HTTP download received exactly the announced length;
     * downloadWithHttp then installs the existing file without going to the network again. It
     * lasts only as long as this object.
     */
    private boolean localCopy;
    private Context context;
    private String url;
    public UpdateManager.DownloadListener listener;
    private String fileName;
    private String version;

    /**
     * Registers the completion receiver at once, so each instance stays attached to the context
     * until unregister is called. The file name joins app name and version, e.g. "Game" and "2.1"
     * give "Game-2.1.apk", and every path check below uses that same name.
     */
    public ApkDownloader(Context context, String version, String url, UpdateManager.DownloadListener listener) {
        this.url = url;
        this.context = context;
        this.listener = listener;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(completeReceiver, intentFilter);

        String appName = AppInfo.getAppName(context);
        this.version = version;
        this.fileName = appName + "-" + this.version + ".apk";
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Waits one second on the main thread before starting the installer activity. From Android 7.0
     * a file Uri may not be handed to another app, so the path is wrapped by FileProvider under
     * the authority packageName + ".provider" with read and write access granted. Older versions
     * get the file Uri as is.
     */
    private void installApk(Uri filePath) {
        GalnovioEvents.onVersionUpdate("start_install");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = filePath;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(filePath.getPath()));
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
                logger.infoLog("开始安装");
            }
        }, 1 * 1000);
    }

    /**
     * 查询下载的apk信息
     */
    private void checkDownloadStatus(long downloadId) {
        this.downloadId = downloadId;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(columnIndex);
            logger.infoLog("status: " + status);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                //下载完成安装APK
                String address = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                localUri = Uri.parse(address);
                GalnovioEvents.onVersionUpdate("download_apk_complete");
                installApk(localUri);
                if (listener != null) {
                    listener.downloadComplete();
                }
            } else if (status == DownloadManager.STATUS_FAILED) {
                //下载失败
                if (listener != null) {
                    listener.downloadFailed();
                }
            }
        }
        c.close();
    }

    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    // The broadcast's download id is checked as received; a missing extra gives 0.
                    long completedDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    checkDownloadStatus(completedDownloadId);
                    break;
            }
        }
    };

    /**
     * Looks up the enabled setting of the system downloads provider package. The default and
     * explicitly enabled states count as usable. The user-disabled, disabled and
     * disabled-until-used states send download to the HTTP path.
     */
    private boolean isDownloadManagerEnabled() {
        PackageManager pm = context.getPackageManager();
        int state = pm.getApplicationEnabledSetting("com.android.providers.downloads");
        return !(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
    }

    /**
     * Turns each matching row into a percentage and averages them, counting a row whose total size
     * is not yet known as 0; for example 3,000,000 of 12,000,000 bytes gives 25. A query failure
     * is logged and reported as 0.
     */
    public synchronized int getProgress(long downId) {
        int progress = 0;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downId);
        try {
            Cursor cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                int count = cursor.getCount();
                float total = 0;
                do {
                    long bytesSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    total += totalBytes > 0 ? bytesSoFar * 100f / totalBytes : 0;
                } while (cursor.moveToNext());

                // The cast truncates, so 99.7 becomes 99 and 100 is reached only when every byte
                // has arrived.
                progress = (int) (total / count);
            }
            cursor.close();

        } catch (Exception e) {
            logger.errorLog(e.getMessage());
        }

        return progress;
    }

    /**
     * Checks run in a fixed order. An empty URL fails at once and a disabled provider switches to
     * HTTP. A finished earlier download is installed directly and a running one is only polled.
     * Only otherwise is a new request enqueued.
     */
    public void download() {
        if (url == null || url.isEmpty()) {
            logger.infoLog("download url is null");
            if (listener != null) {
                listener.downloadFailed();
            }
            return;
        }

        if (isDownloadManagerEnabled()) {
            String path = context.getExternalFilesDir(null).toString() + "/download/";
            File destDirFile = new File(path);
            if (!destDirFile.exists()) {
                // A folder that cannot be created ends the attempt with a failure callback.
                boolean result = destDirFile.mkdirs();
                if (!result) {
                    logger.infoLog("路径不存在: " + destDirFile);
                    if (listener != null) {
                        listener.downloadFailed();
                    }
                    return;
                }
            }
            logger.infoLog("download: " + destDirFile);

            String apkpath = destDirFile.getAbsolutePath();
            String filepath = apkpath + "/" + fileName;
            File localApkFile = new File(filepath);
            // The stored download id's status decides this branch, while the install uses the file
            // path built here.
            if (isApkDownloaded()) {
                if (listener != null) {
                    listener.startDownload();
                }
                localUri = Uri.fromFile(localApkFile);
                if (listener != null) {
                    listener.downloadComplete();
                }
                installApk(localUri);
            } else if (isDownloading()) {
                // The id saved by an earlier enqueue, possibly from a previous run, is polled;
                // startDownload is not called again in this case.
                long downloadApkId = LocalConfigManager.getInstance().getDownloadApkId();
                pollProgress(downloadApkId);
            } else {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // Mobile data and Wi-Fi are both allowed, but not roaming.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setAllowedOverRoaming(false);
                request.setDestinationUri(Uri.fromFile(localApkFile));
                String title = GameSDK.getAppName();

                request.setTitle(title);
                request.setDescription("");

                downloadId = downloadManager.enqueue(request);

                // Saved before polling starts, so isDownloading, which reads the stored id, sees
                // the new download while the polling loop runs.
                LocalConfigManager.getInstance().setDownloadApkId(downloadId);
                pollProgress(downloadId);
                //开始下载
                if (listener != null) {
                    listener.startDownload();
                }
            }
        } else {
            downloadWithHttp();
        }
    }

    /**
     * With no local copy yet, this starts a thread that streams the URL into the download folder
     * and reports progress. With one, it skips the network and installs the file already saved.
     */
    public void downloadWithHttp() {
        String path = context.getExternalFilesDir(null).toString() + "/download/";
        String filepath = path + fileName;
        File localApkFile = new File(filepath);
        if (localCopy == false) {
            localApkFile.deleteOnExit();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        logger.infoLog("download: " + path);

                        long start = System.currentTimeMillis();
                        URL localURL = new URL(url);
                        URLConnection connection = localURL.openConnection();
                        connection.connect();
                        InputStream stream = connection.getInputStream();

                        // URLConnection reports -1 when the length is unknown, and the exception
                        // thrown here lands in the catch below, which reports failure.
                        int total = connection.getContentLength();
                        logger.infoLog("DOWNLOAD 总大小=" + total);
                        if (total <= 0) {
                            throw new RuntimeException("无法获知文件大小 ");
                        }

                        if (stream == null) {
                            throw new RuntimeException("stream is null");
                        }

                        File destDirFile = new File(path);
                        if (!destDirFile.exists()) {
                            destDirFile.mkdirs();
                        }

                        FileOutputStream fos = new FileOutputStream(filepath);
                        byte[] buf = new byte[1024];
                        int loadCount = 0;

                        if (listener != null) {
                            listener.startDownload();
                        }

                        do {
                            int numread = stream.read(buf);
                            if (numread == -1) {
                                break;
                            }

                            fos.write(buf, 0, numread);

                            loadCount += numread;

                            //不停回调, 更新进度
                            if (listener != null) {
                                // Computed in float so the multiplication cannot overflow int,
                                // e.g. 512,000 of 2,048,000 bytes gives 25.
                                int progress = (int) (loadCount * 100f / total);
                                listener.downloadProgress(progress);
                            }
                        } while (true);
                        fos.close();

                        // A stream that ends short of the announced length reports failure and
                        // leaves localCopy false, so the next call downloads again.
                        if (loadCount == total) {
                            localCopy = true;
                            localUri = Uri.fromFile(localApkFile);
                            if (listener != null) {
                                listener.downloadComplete();
                            }
                            GalnovioEvents.onVersionUpdate("download_apk_complete");
                            installApk(localUri);
                        } else if (listener != null) {
                            listener.downloadFailed();
                        }


                        stream.close();
                    } catch (Exception e) {
                        logger.infoLog("DOWNLOAD error: " + e.getMessage());
                        if (listener != null) {
                            listener.downloadFailed();
                        }
                    }
                }
            }).start();
        } else {
            if (listener != null) {
                listener.startDownload();
            }
            localUri = Uri.fromFile(localApkFile);
            installApk(localUri);
            if (listener != null) {
                listener.downloadComplete();
            }
        }
    }

    /**
     * Ids of 0 or below are ignored, matching the 0 that the status checks treat as no saved
     * download.
     */
    public void pollProgress(long downloadId) {
        if (downloadId <= 0) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                int progress;
                // The loop ends once progress reaches 100, or once isDownloading reports the
                // download as no longer active; that check uses the stored id, not the one passed
                // in.
                do {
                    progress = getProgress(downloadId);
                    //不停回调, 更新进度
                    if (listener != null) {
                        listener.downloadProgress(progress);
                    }
                    // Twice a second, until the download is done or no longer under way (failed or removed).
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt ends polling quietly, with no final callback.
                        return;
                    }
                } while (progress < 100 && isDownloading());
            }
        }).start();
    }

    /**
     * With the provider enabled, only the stored id's status counts. A successful download gives
     * true. No stored id, no row, any other state or a folder that cannot be made gives false.
     * Without the provider, the answer is whether the named file exists in the download folder.
     */
    public boolean isApkDownloaded() {
        String path = "";
        if (isDownloadManagerEnabled()) {
            path = context.getExternalFilesDir(null).toString() + "/download/";
            File destDirFile = new File(path);
            if (destDirFile.exists() || destDirFile.mkdirs()) {

                long downloadApkId = LocalConfigManager.getInstance().getDownloadApkId();
                if (downloadApkId != 0) {
                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(LocalConfigManager.getInstance().getDownloadApkId());
                    Cursor c = downloadManager.query(query);
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = c.getInt(columnIndex);
                        c.close();
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    c.close();
                }

                return false;
            }

            return false;
        } else {
            path = context.getExternalFilesDir(null).toString() + "/download/";
            String filepath = path + fileName;

            if (path.isEmpty() == false) {
                File file = new File(filepath);
                return file.exists();
            }
            return false;
        }
    }

    /**
     * Pending, running and paused all count as under way; successful, failed, no stored id or no
     * matching row return false.
     */
    public boolean isDownloading() {
        long downloadApkId = LocalConfigManager.getInstance().getDownloadApkId();
        if (downloadApkId != 0) {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(LocalConfigManager.getInstance().getDownloadApkId());
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = c.getInt(columnIndex);
                c.close();
                if (status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_PAUSED) {
                    return true;
                } else {
                    return false;
                }
            }

            c.close();
        }

        return false;
    }

    /**
     * Removes only the file at the expected path; the stored download id and DownloadManager's
     * record stay as they are.
     */
    public void deleteApk() {
        String path = context.getExternalFilesDir(null).toString() + "/download/";
        String filepath = path + fileName;
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Removing a receiver that is not registered, as on a second call, throws
     * IllegalArgumentException, which is swallowed here.
     */
    public void unregister() {
        try {
            context.unregisterReceiver(completeReceiver);
        } catch (IllegalArgumentException alreadyUnregistered) {
            // a later start of the game in the same process checks again
        }
    }

}
