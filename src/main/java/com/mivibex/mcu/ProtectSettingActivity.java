/*
 * Shows a remote web page in a WebView under a toolbar whose up button closes the activity.
 * webViewClient shows the progress bar when a page starts and hides it when it finishes.
 * webChromeClient feeds the bar load progress, logs page titles and turns JavaScript alerts into
 * native dialogs. The activity itself is exposed to page scripts under the name "android", and
 * onDestroy tears the WebView down and drops the reference.
 */
package com.mivibex.mcu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class ProtectSettingActivity extends MainBaseActivity {

    private static final String TAG = "ProtectSettingActivity";

    private Toolbar protectSettingToolbar;

    private WebView aboutUsWebView;

    private ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        protectSettingToolbar = (Toolbar) findViewById(R.id.backGround_protection_setting_title);
        setSupportActionBar(protectSettingToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        aboutUsWebView = (WebView) findViewById(R.id.about_us_web);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        String link = "https://www.company.example/detail?t=1&i=94";
        aboutUsWebView.loadUrl(link);
        // Page scripts can call this activity's @JavascriptInterface methods, here only getClient,
        // through the global name "android".
        aboutUsWebView.addJavascriptInterface(this, "android");
        aboutUsWebView.setWebChromeClient(webChromeClient);
        aboutUsWebView.setWebViewClient(webViewClient);

        WebSettings settings = aboutUsWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
    }

    /**
     * Created by a field initializer, so it already exists when onCreate passes it to the WebView.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Delegating to the base class lets the WebView load each link itself instead of
            // handing it to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    @JavascriptInterface
    public void getClient(String str) {
    }


    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            // Uses the WebView's context; the button has no listener, so tapping it only dismisses
            // the dialog, and setCancelable(false) means back cannot.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton(
                    "确定", null);
            builder.setCancelable(false);
            builder.create().show();
            //注：
            //段代码是不处理Web 界面的提示框，直接在Android 中增加提示框
            //但是需要在, 这里需要将:result.confirm()执行，
            //否则点击会后当前弹出框消失，页面无法继续执行操作
            result.confirm();
            // Returning true tells the WebView that the alert was handled, so it shows no dialog
            // of its own.
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            Log.d(TAG, "title : " + title);
            super.onReceivedTitle(view, title);
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100, which matches the bar's default maximum.
            progressBar.setProgress(newProgress);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns false in every case, even after finish on the home button.
        return false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Decor views are removed first, so the WebView is already detached from the window when
        // destroy is called.
        ViewGroup vg = (ViewGroup) (getWindow().getDecorView());
        vg.removeAllViews();
        aboutUsWebView.setVisibility(View.GONE);
        aboutUsWebView.removeAllViews();
        aboutUsWebView.destroy();
        aboutUsWebView = null;
    }
}
