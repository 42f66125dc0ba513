/*
 * Wraps an Android WebView with the settings, clients and helpers the app's screens use to show
 * web pages. The constructors call configure, which installs a FiloWebViewClient for page loading
 * and URL routing and a FiloWebChromeClient for progress, header routing and file choosing. A file
 * pick starts in onShowFileChooser, which stores the page's callback; the chooser is then launched
 * as an activity, and its result must be passed back through handleResultUploadMessages to answer
 * that callback. The pending callbacks and mCapturedImageURI are the state shared between these
 * steps, and each callback is cleared once answered.
 */
package com.gt.filomobilebranch.utility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.gt.common.constant.Constants;
import com.gt.common.utility.GFYLogger;
import com.gt.common.utility.PermissionUtils;
import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.activity.CoverActivity;
import com.gt.filomobilebranch.activity.MainActivity;
import com.gt.filomobilebranch.fragment.GFYWebFragment;
import com.gt.service.servicemodel.AppContext;
import com.gt.service.servicemodel.TabBar;
import com.gt.service.utility.LanguageManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/*
 * WebViewUtil Class
 * <p>
 * The Class represent the WebViewUtil object and contains utility methods for the app's web viewer
 */
public class WebViewUtil {

    private static final String TAG = "WebViewUtil";
    /**
     * The WebView every helper here acts on; it is given once at construction and never replaced.
     */
    private WebView webView;
    /**
     * Handed to FiloWebViewClient in configure; when null, as with the one-argument constructor,
     * that client never subscribes the session callbacks on page finish.
     */
    private GFYWebFragment runningFragment;
    private FiloWebChromeClient chromeClient;
    /**
     * Pending single-file callback; handleResultUploadMessages checks it before mUploadMessages
     * and nulls it after answering.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-file callback, set by onShowFileChooser and answered once by
     * handleUploadMessages.
     */
    private ValueCallback<Uri[]> mUploadMessages;
    /**
     * Content URI the camera writes to, set in openImageChooser; the result handlers fall back to
     * it when the activity result carries no intent.
     */
    private Uri mCapturedImageURI = null;

    /**
     * Builds the helper with no fragment, so the page-finish subscriptions in FiloWebViewClient
     * are skipped.
     */
    public WebViewUtil(WebView webView) {
        this.webView = webView;
        configure();
    }

    /**
     * The fragment is assigned before configure runs, because configure hands it to the new
     * FiloWebViewClient; the reverse order would leave that client with null.
     */
    public WebViewUtil(WebView webView, GFYWebFragment runningFragment) {
        this.webView = webView;
        this.runningFragment = runningFragment;
        configure();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configure() {
        webView.getSettings().setJavaScriptEnabled(true);
        // No cache mode together with clearCache(true) makes each load fetch fresh content from
        // the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.clearCache(true);

        // Hardware layers from KitKat on, software rendering on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        webView.setWebViewClient(new FiloWebViewClient(runningFragment));
        chromeClient = new FiloWebChromeClient();
        webView.setWebChromeClient(chromeClient);
        // The same name "android" is what evaluateJS calls on older releases through
        // android.onData and android.analyticsDimension.
        webView.addJavascriptInterface(new JSInterface(), "android");

        // Remote debugging of web contents is on only when the app's manifest marks it debuggable,
        // so a release build keeps it off.
        WebView.setWebContentsDebuggingEnabled((webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies are accepted only from Lollipop on, where this call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

    }

    /*
     * Method that evaluates a javascript value returns a callback.
     * param1: this parameter represents which web javascript is triggered.
     * param2: this parameter represent a callback that will be triggered after the method executes.
     */
    @SuppressWarnings("JavaScriptInterface")
    public void evaluateJS(String jsString, ValueCallback<String> callback) {
        // From KitKat the result reaches callback directly; before that the script runs through
        // loadUrl and cannot return a value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.evaluateJavascript(jsString, callback);
        else {
            // For the two known expressions, the page is told to hand the value to the "android"
            // bridge object, so the value arrives there rather than in callback.
            if (jsString.equalsIgnoreCase("navigator.userAgent"))
                webView.loadUrl("javascript:android.onData(navigator.userAgent);");
            else if (jsString.equalsIgnoreCase("window.analyticsDimension"))
                webView.loadUrl("javascript:android.analyticsDimension(window.analyticsDimension);");
            else
                webView.loadUrl("javascript:" + jsString);

            // On older releases callback always gets null at once, before the script result
            // exists, so callers must accept null here.
            if (callback != null)
                callback.onReceiveValue(null);
        }
    }

    /**
     * Returns the chrome client made in configure unless setChromeClient replaced it; the
     * replacement is not installed on the WebView.
     */
    public FiloWebChromeClient getChromeClient() {
        return chromeClient;
    }

    public void setChromeClient(FiloWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Delivers one URI: the picked item's data URI, or the camera's mCapturedImageURI when the
     * result has no intent; a cancelled result delivers null.
     */
    private void handleUploadMessage(int resultCode, Intent intent) {
        Uri result = null;
        if (resultCode == Activity.RESULT_OK) {
            try {
                result = intent == null ? mCapturedImageURI : intent.getData();
            } catch (Exception e) {
                GFYLogger.error(TAG, e.getMessage(), e);
            }
        }
        // Called without a null check, so this runs only when handleResultUploadMessages found
        // mUploadMessage set.
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
    }

    /**
     * Builds the URI array for the page. For a multi-select result with three items, clipData
     * gives an array of three; with no intent, the camera URI is the single entry; a cancel gives
     * null.
     */
    private void handleUploadMessages(int resultCode, Intent intent) {
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (intent != null) {

                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // A non-null data string replaces any clip data array, so the page then gets
                    // just that one URI.
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                } else results = new Uri[]{mCapturedImageURI};
            } catch (Exception e) {
                // On failure, results keeps whatever was built so far, possibly null, and the
                // callback is still answered below.
                GFYLogger.error("Exception", e.getMessage());
            }
        }
        // The page callback must always be answered, even with null, or the page's file input
        // stays waiting; clearing it afterwards means a second result is ignored.
        mUploadMessages.onReceiveValue(results);
        mUploadMessages = null;
    }

    /**
     * Entry point for the chooser activity result; does nothing when no file request is pending,
     * and prefers the single-URI callback when both are set.
     */
    public void handleResultUploadMessages(int resultCode, Intent intent) {
        if (mUploadMessage == null && mUploadMessages == null)
            return;
        if (mUploadMessage != null)
            handleUploadMessage(resultCode, intent);
        else
            handleUploadMessages(resultCode, intent);
    }

    /*
     * This class represents the web view's Web Chrome Client
     * Responsible for handling java script requests.
     */
    public class FiloWebChromeClient extends WebChromeClient {

        /**
         * Last URL seen at full load progress; handleInWebRouting compares against it to detect
         * drilling into a detail page.
         */
        private String prevUrl;

        public String getPrevUrl() {
            return prevUrl;
        }

        /**
         * Creates an empty JPEG file named "IMG_" plus the current millisecond time in the app's
         * external Pictures directory; returns null instead of throwing when creation fails.
         */
        private File createImageFile() throws IOException {
            try {
                String imageFileName = "IMG_" + System.currentTimeMillis();
                return File.createTempFile(imageFileName, ".jpg", ActivityUtils.getBaseActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            } catch (IOException ex) {
                return null;
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Each progress update also tries to start analytics, but routing runs only at 100 and
            // only for an authenticated session.
            super.onProgressChanged(view, newProgress);
            checkInitializeGA();
            if (newProgress == 100 && AppContext.getInstance().getSessionData().isAuthenticated()) {
                // A web fragment showing a URL outside baseUrl marks the session as being in the
                // in-app browser.
                if (ActivityUtils.getBaseActivity().getRunningFragment() instanceof GFYWebFragment &&
                        !view.getUrl().startsWith(ActivityUtils.getBaseActivity().getResources().getString(R.string.baseUrl)))
                    AppContext.getInstance().setInAppBrowserInGFY(true);
                handleInWebRouting(view);
            }
        }

        /**
         * Adjusts footer and header to match the loaded URL, then records it as prevUrl; a null
         * URL leaves prevUrl unchanged.
         */
        private void handleInWebRouting(WebView view) {
            if (view.getUrl() == null) return;
            // Home is baseUrl plus the relative path of the first tab bar entry, so the tab list
            // must hold at least one TabBar.
            String homeUrl = ActivityUtils.getBaseActivity().getResources().getString(R.string.baseUrl)
                    + AppContext.getRelativeUrlPath(((TabBar) AppContext.getInstance().getAppInitialValues().getTabBarList().get(0)).getRelativeUrl());
            // Landing on the home URL from another tab selects footer tab 0 and clears prevUrl, so
            // the next page is not treated as a child of home.
            if (view.getUrl().equals(homeUrl) && AppContext.getInstance().getSelectedTabIndex() != 0) {
                int homePosition = 0;
                MainActivity activity = (MainActivity) ActivityUtils.getBaseActivity();
                activity.selectFooter(activity.getFooterTabGridVw().getChildAt(homePosition), homePosition);
                prevUrl = null;
                return;
            }
            // A new URL that contains the previous one and differs from it counts as one level
            // deeper, for example prevUrl ending in "/cars" followed by one ending in
            // "/cars/detail"; depth level 1 is excluded.
            if (prevUrl != null && !prevUrl.equals(view.getUrl()) && view.getUrl().contains(prevUrl) && ActivityUtils.getBaseActivity().getDepthLevel() != 1) {
                ActivityUtils.getBaseActivity().setDepthLevel(ActivityUtils.getBaseActivity().getDepthLevel() + 1);
                // After the increment, depth 0 becomes 1 and gets LEVEL1, while depth 2 becomes 3
                // and gets LEVEL2.
                HeaderUtility.FragmentLevel level = ActivityUtils.getBaseActivity().getDepthLevel() > 1 ? HeaderUtility.FragmentLevel.LEVEL2 : HeaderUtility.FragmentLevel.LEVEL1;
                HeaderUtil headerUtil = new HeaderUtil.HeaderUtilBuilder()
                        .level(level)
                        .analiticsName(null)
                        .headerText(MenuUtil.getHeaderTextForDetailPages(view.getUrl()))
                        .garantiFiloWebPage(false)
                        .shouldComeBack(false)
                        .hasHelp(false)
                        .leftClickListener(new WebViewBackClickListener())
                        .rightClickListener(null)
                        .build();
                HeaderUtility.addHeaderUtil(headerUtil, ActivityUtils.getBaseActivity().getToolbarLeftImgVw(),
                        ActivityUtils.getBaseActivity().getToolbarHeaderImgVw(), ActivityUtils.getBaseActivity().getToolbarHeaderTxtVw(),
                        ActivityUtils.getBaseActivity().getToolbarRightImgVw());
            }
            // Updated on every routed load that is not the home switch, so the next comparison
            // uses this page.
            prevUrl = view.getUrl();
        }

        /**
         * Starts analytics for the web fragment only once: when it exists, has a WebViewUtil, is
         * not yet initialized and the session is authenticated.
         */
        private void checkInitializeGA() {
            if (ActivityUtils.getBaseActivity().getGfyWebFragment() != null &&
                    ActivityUtils.getBaseActivity().getGfyWebFragment().getWebViewUtil() != null &&
                    !ActivityUtils.getBaseActivity().getGfyWebFragment().isGaInitialized() &&
                    AppContext.getInstance().getSessionData().isAuthenticated())
                ActivityUtils.getBaseActivity().getGfyWebFragment().initializeGA();
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // The callback is kept even when permission is missing, so it stays pending while the
            // camera permission is requested.
            mUploadMessages = filePathCallback;
            if (checkPermission())
                openImageChooser();
            // Returning true tells the WebView the app owns this request and will answer
            // filePathCallback.
            return true;
        }

        /**
         * Returns true when no camera app resolves or the camera permission is held; otherwise
         * requests the permission and returns false so no chooser opens yet.
         */
        private boolean checkPermission() {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (i.resolveActivity(ActivityUtils.getBaseActivity().getPackageManager()) != null) {
                if (ActivityCompat.checkSelfPermission(ActivityUtils.getBaseActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ArrayList<String> permissionNeeded = new ArrayList<>();
                    PermissionUtils permissionUtils = new PermissionUtils(ActivityUtils.getBaseActivity());
                    permissionNeeded.add(Manifest.permission.CAMERA);
                    permissionUtils.check_permission(permissionNeeded, "Need  permission for camera");
                    return false;
                }
                return true;
            }
            return true;
        }

        public void openImageChooser() {
            try {
                // Makes sure a "temp" folder exists under the app's internal files directory
                // before the chooser starts.
                File baseDirectory = new File(ActivityUtils.getBaseActivity().getAppController().getApplicationContext().getFilesDir(), "temp");
                if (!baseDirectory.exists())
                    baseDirectory.mkdirs();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Allows several images in one pick, which arrive as clip data in
                // handleUploadMessages.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setType("image/*");
                Intent chooserIntent = Intent.createChooser(intent, LanguageManager.getInstance().getCMSLabelText("common", "android-select-app"));

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is offered as an extra chooser entry only when a camera app exists
                // and the permission is granted.
                if (takePictureIntent.resolveActivity(ActivityUtils.getBaseActivity().getPackageManager()) != null) {
                    if (ActivityCompat.checkSelfPermission(ActivityUtils.getBaseActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        File photoFile = createImageFile();

                        if (photoFile != null) {
                            // The FileProvider URI is what the camera writes to and what the
                            // result handlers return when no intent comes back.
                            mCapturedImageURI = FileProvider.getUriForFile(ActivityUtils.getBaseActivity(), "com.gt.filomobilebranch", photoFile);
                        }
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{takePictureIntent});
                    }
                }
                // The result comes back under Constants.FILECHOOSER_RESULTCODE; it must be
                // forwarded to handleResultUploadMessages to answer the page.
                ActivityUtils.getBaseActivity().startActivityForResult(chooserIntent, Constants.FILECHOOSER_RESULTCODE);
            } catch (Exception e) {
                // Errors are only logged, so the stored callback stays unanswered until a later
                // result arrives.
                GFYLogger.error(TAG, e.getMessage(), e);
            }
        }
    }

    /*
     * This class represents the web view client
     * Responsible for handling web requests
     */
    private class FiloWebViewClient extends WebViewClient {

        private GFYWebFragment runningFragment;
        /**
         * True from page start until the page finishes, fails, asks for HTTP auth or hits an SSL
         * error; the timer thread reads it to decide whether to hide the loading dialog.
         */
        boolean timeout;
        /**
         * Milliseconds the timer waits after a page starts before hiding the loading dialog.
         */
        private static final int TIMEOUT_DURATION = 6000;

        public FiloWebViewClient(GFYWebFragment runningFragment) {
            this.runningFragment = runningFragment;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the loading dialog and clears timeout so the timer thread leaves the dialog
            // alone.
            ActivityUtils.getBaseActivity().dismissTransparentDialog();
            timeout = false;
            super.onPageFinished(view, url);
            CookieManager.getInstance().setAcceptCookie(true);
            // On every finished page in an authenticated session, these named callbacks are
            // subscribed again, each with its handler name and mode.
            if (runningFragment != null && AppContext.getInstance().getSessionData().isAuthenticated()) {
                ActivityUtils.getBaseActivity().getAppController().subscribeCallBack("SESSION_IDLE", "sessionIdle", "select");
                ActivityUtils.getBaseActivity().getAppController().subscribeCallBack("MAP_OPEN_CLICK_ACTION", "sendLocation", "select");
                ActivityUtils.getBaseActivity().getAppController().subscribeCallBack("OWNED_CARS_CLICK_ACTION", "ownedCarsClickAction", "select");
                ActivityUtils.getBaseActivity().getAppController().subscribeCallBack("CURRENT_KM_CLICK_ACTION", "currentKmClickAction", "select");
                ActivityUtils.getBaseActivity().getAppController().subscribeCallBack("OWNED_CARS", "ownedCars", "justSelect");
                ActivityUtils.getBaseActivity().getAppController().subscribeCallBack("SELECTED_PLATE_GLOBAL", "selectedPlateGlobal", "justSelect");
                ActivityUtils.getBaseActivity().getAppController().subscribeCallBack("PERSONAL_INFO_UPDATE", "personalInfoUpdate", "select");
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Set before the dialog shows so the timer started below sees a page in progress.
            timeout = true;
            super.onPageStarted(view, url, favicon);
            ActivityUtils.getBaseActivity().showTransparentDialog();
            // After 6000 ms, if no finish or error cleared timeout, the dialog is dismissed so it
            // never stays up indefinitely.
            new Thread(() -> {
                try {
                    Thread.sleep(TIMEOUT_DURATION);
                } catch (InterruptedException i) {
                    Thread.currentThread().interrupt();
                    GFYLogger.error("Exception", i.getMessage());
                } catch (Exception e) {
                    GFYLogger.error("Exception", e.getMessage());
                }
                if (timeout) ActivityUtils.getBaseActivity().dismissTransparentDialog();
            }).start();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // An auth challenge also ends the wait, so the dialog is hidden before the default
            // handling runs.
            ActivityUtils.getBaseActivity().dismissTransparentDialog();
            timeout = false;
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Login and forgot-password pages opened outside CoverActivity are never shown in this
            // WebView.
            if ((url.contains("login/password-entry") || url.contains("/login/forgot-entry")) &&
                    !(ActivityUtils.getBaseActivity() instanceof CoverActivity)) {
                // An authenticated session or a forgot-password URL simply blocks the load.
                boolean fromForgotFragment = AppContext.getInstance().getSessionData().isAuthenticated() || url.contains("/login/forgot-entry");
                if (fromForgotFragment)
                    return true;
                // Otherwise the login flow restarts in CoverActivity and the current activity
                // finishes.
                Intent intent = new Intent(ActivityUtils.getBaseActivity(), CoverActivity.class);
                ActivityUtils.getBaseActivity().startActivity(intent);
                ActivityUtils.getBaseActivity().finish();
                return super.shouldOverrideUrlLoading(view, url);
            } else
                return handeUrlOverloading(view, url);
        }

        /**
         * Checks the URL against known paths in order, so the first matching substring wins;
         * downloads, mail and phone links are handled natively and blocked in the WebView.
         */
        private boolean handeUrlOverloading(WebView view, String url) {

            if (url.contains("login/security-logout") && ActivityUtils.getBaseActivity() instanceof MainActivity) {
                new LogoutClickListener().logout(true);
                return true;
            } else if (url.contains("/invoices/get-invoice")) {
                // Document URLs are downloaded by DownloadTask with a file name taken from the
                // localized label text.
                new DownloadTask(ActivityUtils.getBaseActivity()).execute(url, LanguageManager.getInstance().getCMSLabelText("common", "invoice-name"));
                return true;
            } else if (url.contains("/inquiries/trafficpenalties/get-traffic-penalty-document")) {
                new DownloadTask(ActivityUtils.getBaseActivity()).execute(url, LanguageManager.getInstance().getCMSLabelText("common", "traffic-penalties-name"));
                return true;
            } else if (url.contains("/document/get-main-contract")) {
                new DownloadTask(ActivityUtils.getBaseActivity()).execute(url, LanguageManager.getInstance().getCMSLabelText("common", "main-contract-name"));
                return true;
            } else if (url.contains("/document/traffic-insurance")) {
                new DownloadTask(ActivityUtils.getBaseActivity()).execute(url, LanguageManager.getInstance().getCMSLabelText("common", "traffic-insurance-name"));
                return true;
            } else if (url.startsWith("mailto:")) {
                return mailToShouldOverrideUrl(url);
            } else if (url.startsWith("tel:")) {
                return phoneShouldUrlOverride(view, url);
            } else if (url.startsWith("http")) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            } else
                return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            ActivityUtils.getBaseActivity().dismissTransparentDialog();
            timeout = false;
            showSSLDialog(handler);
        }

        private void showSSLDialog(final SslErrorHandler handler) {
            // Read when the dialog is built, so the logout decision uses the fragment that was
            // running at that moment.
            boolean isGFYFragment = ActivityUtils.getBaseActivity().getRunningFragment() instanceof GFYWebFragment;
            String positiveButtonText = LanguageManager.getInstance().getCMSLabelText("common", "ok-btn");
            String messageText = LanguageManager.getInstance().getCMSMessageText("common", "certificate-error-without-choice");

            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityUtils.getBaseActivity());
            builder.setMessage(messageText);
            // Not cancelable, so the user must press the button and the handler is always
            // resolved.
            builder.setCancelable(false);
            sslButtonAction(handler, positiveButtonText, null, isGFYFragment, false, builder);
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * With withSelect false only the positive button is added; each button cancels the handler
         * and logs out when a web fragment was running inside MainActivity.
         */
        private void sslButtonAction(final SslErrorHandler handler, String positiveButtonText, String negativeButtonText, boolean isGFYFragment, boolean withSelect, AlertDialog.Builder builder) {
            if (!withSelect)
                builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        if (ActivityUtils.getBaseActivity() instanceof MainActivity && isGFYFragment)
                            new LogoutClickListener().logout(false);
                    }
                });
            else {
                builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        if (ActivityUtils.getBaseActivity() instanceof MainActivity && isGFYFragment)
                            new LogoutClickListener().logout(false);
                    }
                });

                builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        if (ActivityUtils.getBaseActivity() instanceof MainActivity && isGFYFragment)
                            new LogoutClickListener().logout(false);
                    }
                });
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error also hides the dialog and clears timeout.
            ActivityUtils.getBaseActivity().dismissTransparentDialog();
            timeout = false;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return null;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request.getMethod().equalsIgnoreCase("POST") && request.getUrl().toString().equalsIgnoreCase("")) {
                    request.getRequestHeaders().put("", "");
                }
            }
            // The default result is returned, so no substitute response is served.
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Opens a chooser for sending to the mailto address; failures are logged and true is still
     * returned so the WebView never loads the link.
     */
    private boolean mailToShouldOverrideUrl(String url) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse(url));
            ActivityUtils.getBaseActivity().startActivity(Intent.createChooser(sendIntent, LanguageManager.getInstance().getCMSLabelText("common", "android-select-app")));
        } catch (Exception e) {
            GFYLogger.error("Exception", e.getMessage());
        }
        return true;
    }

    /**
     * Splits on ":" and takes the part after it; a number of exactly 10 characters gets a leading
     * 0, so "tel:1234567890" becomes "01234567890". The length is checked before spaces are
     * removed, so a spaced 10-digit number gets no 0.
     */
    private boolean phoneShouldUrlOverride(WebView view, String url) {
        try {
            String[] stringArr = url.split(":");
            if (stringArr[1].length() == 10)
                stringArr[1] = 0 + stringArr[1];
            stringArr[1] = stringArr[1].replaceAll(" ", "");
            PhoneClickListener phoneClickListener = new PhoneClickListener(stringArr[1], ActivityUtils.getBaseActivity());
            // The call action is handed to PhoneClickListener as if its view were clicked; errors
            // are logged and the load is still blocked.
            phoneClickListener.onClick(view);
        } catch (Exception e) {
            GFYLogger.error("Exception", e.getMessage());
        }
        return true;
    }

}
