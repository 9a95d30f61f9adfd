/*
 * Shows one web page in a fragment. It inflates a layout holding a ProgressWebView and reads the
 * target URL from the fragment arguments. If the URL has no http or https scheme, it is prefixed
 * with the web view's base request URL, and the resolved URL is then loaded.
 */
package com.dorrevex.library.hybrid.actions.tabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevex.library.hybrid.R;
import com.dorrevex.library.hybrid.picture.UrlUtils;
import com.dorrevex.library.hybrid.views.ProgressWebView;

public class TabWebFragment  extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false lets the fragment manager attach the returned view itself, so the
        // container is only used for layout parameters.
        return inflater.inflate(R.layout.fragment_tabs_dialog_show_layout, container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ProgressWebView webView = (ProgressWebView) view.findViewById(R.id.webview);
        // The arguments must hold this key: if they are absent or the string is null, the
        // following startsWith call throws.
        String url = getArguments().getString("com.dorrevex.hybrid.KEY_TAB_URL");
        // relative urls are resolved against the web view's base request url
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
           url = UrlUtils.getBaseRequestUrl(webView).concat(url);
        }
        webView.loadUrl(url);
        // The web view client is given the same resolved URL that was loaded, not the raw
        // argument.
        webView.setWebViewClientUrl(url);
    }
}
