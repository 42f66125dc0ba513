/*
 * Runs app scans on a background thread. build freezes a copy of the builder's targets into a
 * ScanRequest, and start launches the scan and returns a ScanTask whose cancel interrupts that
 * thread. The scan gathers every target path first, then passes each file to Zips.scanApk and
 * forwards any non-empty result to Zcloud.runnerEvent. The callback gets onScanStarted, then
 * onScanComplete or onScanError, all on the scan thread.
 */
package com.prinevia;

import android.content.Context;
import android.os.Environment;

import com.prinevia.zips.Zcloud;
import com.prinevia.zips.Zips;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import common.AsyncScanCallback;
import common.FileUtils;
import common.ScanTask;

/**
 * Asynchronous app scans. A scan hands each target APK to the native engine; what the engine
 * detects comes back as an engine event and goes the way of every other engine event.
 */
public final class ScanRequests {

    public enum ScanSource {
        SIDE_LOADED,
        LOCAL,
        FILTER,
        ZBLB
    }

    public enum ScanTarget {
        INSTALLED_APKS,
        DOWNLOADS
    }

    public static final class ScanRequestBuilder {
        private final Context context;
        public AsyncScanCallback callback;
        public String malwareUrl;
        public String filterScanUrl;
        public final List<ScanSource> sources = new ArrayList<ScanSource>();
        public final List<ScanTarget> targets = new ArrayList<ScanTarget>();

        public ScanRequestBuilder(Context context, byte flags) {
            this.context = context;
        }

        public ScanRequest build() {
            // The target list is copied, so changes made to the builder after build do not reach
            // the request.
            return new ScanRequest(context, callback, new ArrayList<ScanTarget>(targets));
        }
    }

    public static final class ScanRequest {
        private final Context context;
        private final AsyncScanCallback callback;
        private final List<ScanTarget> targets;

        private ScanRequest(Context context, AsyncScanCallback callback, List<ScanTarget> targets) {
            this.context = context;
            this.callback = callback;
            this.targets = targets;
        }

        /**
         * Runs the scan on its own thread. A cancelled scan stops between two files and makes no
         * further callback.
         */
        public ScanTask start() {
            final Thread thread = new Thread(this::scan, "ScanRequest");
            thread.start();
            return new ScanTask() {
                @Override
                public void cancel() {
                    thread.interrupt();
                }
            };
        }

        private void scan() {
            callback.onScanStarted();
            try {
                // targetPaths runs once, before the loop and inside the try, so a failure while
                // listing files also ends in onScanError.
                for (String path : targetPaths()) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    // Files are scanned one at a time; an exception from any file ends the whole
                    // scan and leaves the remaining files unscanned.
                    byte[] event = Zips.scanApk(path);
                    if (event != null && event.length > 0) {
                        Zcloud.runnerEvent(event);
                    }
                }
                // With no target paths the loop does nothing, and the scan completes at once.
                callback.onScanComplete();
            } catch (Exception ex) {
                callback.onScanError(ex);
            }
        }

        private List<String> targetPaths() {
            List<String> paths = new ArrayList<String>();
            // contains is used, so naming a target twice still lists its files once; installed
            // apps come before downloads.
            if (targets.contains(ScanTarget.INSTALLED_APKS)) {
                for (String packageName : FileUtils.getAllInstalledPackages(context, false)) {
                    paths.add(FileUtils.getApkPath(packageName));
                }
            }
            if (targets.contains(ScanTarget.DOWNLOADS)) {
                File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
                // listFiles returns null when the directory is missing or cannot be read, and then
                // no downloads are added.
                if (files != null) {
                    for (File file : files) {
                        // Only files directly inside Downloads are checked, and the suffix test is
                        // case-sensitive, so a name ending in .APK is skipped.
                        if (file.getName().endsWith(".apk")) {
                            paths.add(file.getAbsolutePath());
                        }
                    }
                }
            }
            return paths;
        }
    }
}
