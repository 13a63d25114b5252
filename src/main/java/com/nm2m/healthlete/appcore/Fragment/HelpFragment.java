/*
 * Shows the page at url in a WebView.
 */
package com.nm2m.healthlete.appcore.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * Shows the page at setUrl in a WebView.
 */
public class HelpFragment extends Fragment {

    /**
     * setUrl must be called before the view is created, because onCreateView reads url only once.
     */
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.loadUrl(url);
        return webView;
    }
}
