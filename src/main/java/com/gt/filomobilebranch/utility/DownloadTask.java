/*
 * Downloads a file over HTTPS into the app's files/temp directory and then opens it in an
 * installed PDF viewer. execute takes the URL first and the file name second. onPreExecute takes a
 * partial wake lock and shows the base activity's transparent dialog, and doInBackground streams
 * the response into the file. onPostExecute releases the lock and hides the dialog, and only when
 * the background step returned null does it hand the file to a viewer through FileProvider. The
 * file name is kept in a field so onPostExecute can rebuild the same path.
 */
package com.gt.filomobilebranch.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.content.FileProvider;

import com.gt.common.constant.DialogType;
import com.gt.common.utility.GFYLogger;
import com.gt.common.utility.SSLUtils;
import com.gt.filomobilebranch.fragment.GTDialog;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.utility.LanguageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = DownloadTask.class.getSimpleName();

    private Context context;
    private PowerManager.WakeLock mWakeLock;
    private static final int MEGABYTE = 1024 * 1024;
    private String fileName;

    public DownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        // At least two arguments are required: index 0 is the URL and index 1 the file name inside
        // temp. With fewer, the array access throws before any try block.
        String requestUrl = sUrl[0];
        fileName = sUrl[1];
        File dir = new File(ActivityUtils.getBaseActivity().getAppController().getApplicationContext().getFilesDir(), "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try {
            // A failure here is only logged; the FileOutputStream below creates or truncates the
            // file in any case.
            fileCleanUp(file);
        } catch (IOException e) {
            GFYLogger.error(TAG, "fileCleanUp error");
        }

        // The file is opened before the connection is made, so it stays empty when the request
        // fails before any data arrives.
        try (FileOutputStream fileOutput = new FileOutputStream(file)) {
            URL url = new URL(requestUrl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            String cookie = null;
            // For the Cookie header, both values give "JSESSIONID=a; XSRF-TOKEN=b", the token
            // alone gives "XSRF-TOKEN=b", and neither leaves it null.
            if (AppContext.getInstance().getjSessionID() != null) {
                cookie = "JSESSIONID=" + AppContext.getInstance().getjSessionID();
            }

            if (AppContext.getInstance().getCsrfToken() != null) {
                if (cookie == null) {
                    cookie = "XSRF-TOKEN=" + AppContext.getInstance().getCsrfToken();
                } else cookie = cookie + "; " + "XSRF-TOKEN=" + AppContext.getInstance().getCsrfToken();
            }
            // Only the first element of the array that SSLUtils returns is used, as the socket
            // factory for this one connection.
            SSLSocketFactory pinnedSSLSocketFactory = (SSLSocketFactory) SSLUtils.getPinnedSSLSocketFactory(context)[0];
            urlConnection.setSSLSocketFactory(pinnedSSLSocketFactory);
            urlConnection.setRequestProperty("Cookie", cookie);
            urlConnection.setRequestProperty("X-XSRF-TOKEN", AppContext.getInstance().getCsrfToken());

            urlConnection.connect();

            // Any status other than 200 returns a message instead of null, so onPostExecute opens
            // nothing.
            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Server returned HTTP " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage();
            }

            InputStream input = urlConnection.getInputStream();

            byte[] buffer = new byte[MEGABYTE];
            int bytesRead;
            // Copies in chunks of up to 1 MiB until read returns -1 or 0.
            while ((bytesRead = input.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            GFYLogger.error("pdf file download", e.getMessage());
            return "Download failed: " + e;
        }
        // Null means success to onPostExecute.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock, tagged with the class name, is held until onPostExecute releases
        // it.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
        ActivityUtils.getBaseActivity().showTransparentDialog();
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        mWakeLock.release();
        ActivityUtils.getBaseActivity().dismissTransparentDialog();
        // A failure string is not shown to the user; on failure only the dialog is dismissed.
        if (result == null) {
            // The same files/temp path that doInBackground wrote to; fileName was set on the
            // background thread.
            String filePath = ActivityUtils.getBaseActivity().getAppController().getApplicationContext().getFilesDir().getPath() + "/temp/" + fileName;
            File file = new File(filePath);

            PackageManager packageManager = ActivityUtils.getBaseActivity().getAppController().getApplicationContext().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("application/pdf");
            // Looks for any activity that can view a PDF before launching, so startActivity is
            // never called when nothing handles the intent.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);

            if (!list.isEmpty()) {
                Intent promptIntent = new Intent();
                promptIntent.setAction(Intent.ACTION_VIEW);

                // The authority string must match a FileProvider declared for the app, and the
                // file's directory must be among that provider's shared paths.
                Uri apkURI = FileProvider.getUriForFile(
                        ActivityUtils.getBaseActivity(),
                        "com.gt.filomobilebranch",
                        file);
                promptIntent.setDataAndType(apkURI, "application/pdf");
                // Grants the viewer read access to the content URI, because the file sits in the
                // app's private storage.
                promptIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ActivityUtils.getBaseActivity().startActivity(promptIntent);
            } else {
                GTDialog.openDialog(LanguageManager.getInstance().getCMSMessageText("common", "no-pdf-app"), DialogType.WARNING);
            }
        }
    }

    private boolean fileDeleteIfExist(File path) throws IOException {
        // Before API 26 nothing is deleted and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Files.deleteIfExists(path.toPath());
        } else return false;
    }


    private boolean fileCleanUp(File path) throws IOException {
        try {
            fileDeleteIfExist(path);
        } catch (Exception e) {
            GFYLogger.info(TAG, path.getAbsolutePath() + " not deleted!");
        }
        // Returns false when the file already exists; doInBackground ignores the result.
        return path.createNewFile();
    }

}
