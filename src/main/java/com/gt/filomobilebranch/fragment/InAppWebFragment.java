/*
 * Shows either supplied HTML or a URL in a WebView that is created once per fragment instance.
 * htmlData takes precedence and is loaded with url as its base URL. Otherwise a URL containing
 * ".pdf" is opened through the Google Docs viewer. With neither set, nothing is loaded.
 */
package com.gt.filomobilebranch.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gt.filomobilebranch.R;
import com.gt.filomobilebranch.utility.WebViewUtil;

/**
 * A simple {@link Fragment} subclass.
 */
public class InAppWebFragment extends Fragment {

    protected View webFragmentView;

    protected WebView webView;

    private WebViewUtil webViewUtil;

    private String url;

    private String htmlData;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (webFragmentView == null) {
            webFragmentView = inflater.inflate(R.layout.fragment_web, container, false);
            webView = ((WebView) webFragmentView.findViewById(R.id.webview));
            webViewUtil = new WebViewUtil(webView);
        }

        if (htmlData != null) {
            webView.loadDataWithBaseURL(url, htmlData, "text/html; charset=utf-8", "UTF-8", null);
        } else if (url != null) {
            // The url field itself is rewritten, so after this getUrl returns the viewer address
            // with the original URL appended after "url=".
            if (url.contains(".pdf")) {
                url = "https://docs.google.com/gview?embedded=true&url=" + url;
            }
            webViewUtil.getWebView().loadUrl(url);
        }

        return webFragmentView;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String getHtmlData() {
        return htmlData;
    }

    public void setHtmlData(final String htmlData) {
        this.htmlData = htmlData;
    }

    public WebViewUtil getWebViewUtil() {
        return webViewUtil;
    }

    public void setWebViewUtil(final WebViewUtil webViewUtil) {
        this.webViewUtil = webViewUtil;
    }
}
