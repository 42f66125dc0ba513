/*
 * Hosts a WebView, inflating the layout only on the first onCreateView call and wrapping the
 * WebView in a WebViewUtil at that time. Later calls return the same view, so the page state
 * survives. Getters and setters expose the view, the helper and a url field to other code.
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

public class WebFragment extends Fragment {

    protected View webFragmentView;
    protected WebView webView;
    private WebViewUtil webViewUtil;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The WebView and its WebViewUtil are created together only on first inflation, so a view
        // passed in through setWebFragmentView skips both.
        if(webFragmentView==null) {
            webFragmentView = inflater.inflate(R.layout.fragment_web, container, false);
            webView = (WebView) webFragmentView.findViewById(R.id.webview);
            webViewUtil = new WebViewUtil(webView);
        }
        return webFragmentView;
    }

    public View getWebFragmentView() {
        return webFragmentView;
    }

    public void setWebFragmentView(View webFragmentView) {
        this.webFragmentView = webFragmentView;
    }

    public WebViewUtil getWebViewUtil() {
        return webViewUtil;
    }

    public void setWebViewUtil(WebViewUtil webViewUtil) {
        this.webViewUtil = webViewUtil;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
