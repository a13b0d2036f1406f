/*
 * Shows one web page inside the app. start packs a title and a URL into an Intent. onCreate finds
 * the views, reads those extras, configures the WebView, wires its callbacks and loads the URL.
 * That order matters: the views must exist before anything touches them, and readIntentExtras
 * fills url before loadUrl uses it. A progress bar follows loading, certificate errors cancel the
 * load, and the back key steps through WebView history before it is left to normal handling.
 */
package com.dalrifen.hellochat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrifen.hellochat.R;

public class WebviewActivity extends AppCompatActivity {
    /**
     * Extra keys shared by start and readIntentExtras; both sides must use the same strings.
     */
    public static String EXTRA_TITLE = "web_title";
    public static String EXTRA_URL = "params_url";

    public WebView webView;
    public ProgressBar progressBar;
    public TextView titleView;
    public String url;

    /**
     * Launches this activity with the title and url stored under the two extra keys above.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.pb);
        titleView = findViewById(R.id.web_title);

        readIntentExtras();
        initWebSettings();
        setupWebListeners();
        loadUrl(url);
    }

    public final void loadUrl(final String url) {
        webView.loadUrl(url);
    }
    public final void readIntentExtras() {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        url = getIntent().getStringExtra(EXTRA_URL);
        // A null or empty title leaves the title view as the layout defines it; only a non-empty
        // title is set and made visible.
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(false);
        webSettings.setSaveFormData(false);
        // Built-in zoom controls are switched on here and off again at the end; the later call
        // wins, so together with setSupportZoom(false) zoom ends up disabled.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // The geolocation database path points into the app's private cache directory.
        String appCache = getCacheDir().toString();
        webSettings.setGeolocationDatabasePath(appCache);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
    }

    public void setupWebListeners(){
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Reject pages whose certificate could not be verified
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value re-shows a hidden bar and sets its
                // progress: 40 arriving after a finished page makes the bar visible again at 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);

                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the key-down of back, and only when there is history; key-up,
                // other keys, and back with no history return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {//访问历史的栈
                        webView.goBack();//可以返回到前一条的界面
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
