/*
 * Hosts a web page in a WebView and steers it either by loading a full URL or by sending a router
 * navigation event into the page's own JavaScript. onCreateView creates and wires the WebView
 * once. On later calls, if a page is already loaded and the AppContext in-app-browser flag is
 * clear, it routes inside that page through changeRoute. Otherwise it loads the base URL plus the
 * relative path of url and clears the flag. url is read on every onCreateView, so it has to be set
 * before the fragment is shown.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.ActivityUtils;
import com.gt.filomobilebranch.utility.EventBus;
import com.gt.filomobilebranch.utility.WebViewUtil;
import com.gt.service.servicemodel.AppContext;

/**
 * A simple {@link Fragment} subclass.
 */
public class GFYWebFragment extends Fragment {

    protected View webFragmentView;

    protected WebView webView;

    private WebViewUtil webViewUtil;

    private String url;

    /**
     * Stored flag only; nothing in this class sets it, initializeGA included.
     */
    private boolean gaInitialized;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (webFragmentView == null) {
            webFragmentView = inflater.inflate(R.layout.fragment_web, container, false);
            webView = ((WebView) webFragmentView.findViewById(R.id.webview));
            webViewUtil = new WebViewUtil(webView, this);
        }

        String baseUrl;
        // A new WebView reports no URL until something is loaded, so the first creation always
        // takes the full-load branch.
        if (webViewUtil.getWebView().getUrl() != null && !AppContext.getInstance().isInAppBrowserInGFY()) {
            baseUrl = url;
            changeRoute(baseUrl);
        } else {
            baseUrl = getResources().getString(R.string.baseUrl) + AppContext.getRelativeUrlPath(url);
            webViewUtil.getWebView().loadUrl(baseUrl);
            AppContext.getInstance().setInAppBrowserInGFY(false);
        }

        return webFragmentView;
    }

    /**
     * With the in-app-browser flag set, does a full reload of base URL plus relative path and
     * clears the flag. Otherwise it sends url as a ROUTER_NAVIGATION_ACTION event and shows a
     * transparent dialog until the script evaluation calls back. When called from onCreateView the
     * flag is always clear, so only the event branch runs there.
     */
    public void changeRoute(final String url) {
        if (AppContext.getInstance().isInAppBrowserInGFY()) {
            final String baseUrl = getResources().getString(R.string.baseUrl) + AppContext.getRelativeUrlPath(url);
            webViewUtil.getWebView().loadUrl(baseUrl);
            AppContext.getInstance().setInAppBrowserInGFY(false);
        } else {
            // Builds a JavaScript object literal such as {url: '/home'} as the event payload.
            final String jsParams = "{url: \'" + url + "\'}";
            final String eventFunction = EventBus.getDispatchUrl("ROUTER_NAVIGATION_ACTION", jsParams);
            ActivityUtils.getBaseActivity().showTransparentDialog();
            evaluateJs(eventFunction, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(final String returnValue) {
                    ActivityUtils.getBaseActivity().dismissTransparentDialog();
                }
            });
        }
    }

    public void evaluateJs(final String eventFunction, final ValueCallback<String> callback) {
        webViewUtil.evaluateJS(eventFunction, callback);
    }

    public View getWebFragmentView() {
        return webFragmentView;
    }

    public void setWebFragmentView(final View webFragmentView) {
        this.webFragmentView = webFragmentView;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * Defines a page-global nativeGa function that forwards analytics calls to the native bridge.
     * A call of ('send','pageview',path) goes to gaSendPageView. Any other 'send' passes its
     * second argument as JSON to gaSendEvent. Anything else passes every argument but the first as
     * JSON to gaSet. No result callback is used.
     */
    public void initializeGA() {
        evaluateJs("var nativeGa = function(...arguments) {\n" +
                "      if (arguments[0] === 'send') {\n" +
                "    \n" +
                "        if (arguments[1] === 'pageview') {\n" +
                "          window.android.gaSendPageView(arguments[2]);\n" +
                "        } else {\n" +
                "          window.android.gaSendEvent(JSON.stringify(arguments[1]));\n" +
                "        }\n" +
                "      } else {\n" +
                "        window.android.gaSet(JSON.stringify(arguments.slice(1)));\n" +
                "      }\n" +
                "    }", null);
    }

    public boolean isGaInitialized() {
        return gaInitialized;
    }

    public void setGaInitialized(final boolean gaInitialized) {
        this.gaInitialized = gaInitialized;
    }

    public WebViewUtil getWebViewUtil() {
        return webViewUtil;
    }

    public void setWebViewUtil(final WebViewUtil webViewUtil) {
        this.webViewUtil = webViewUtil;
    }
}
