package com.drarazo.downloadfacebookvideo.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.drarazo.downloadfacebookvideo.R;

// Web Fragment that browses Facebook's mobile site inside the app
public class WebFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = (WebView) inflater.inflate(R.layout.fragment_web, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps the links that the page follows inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://m.facebook.com/");
        return webView;
    }
}
