/*
 * Shows the user-notice page in a WebView loaded from getUserKnowUrl, with JavaScript enabled and
 * a custom user agent string. SampleWebViewClient keeps every followed link inside this WebView
 * and ties the loading dialog to the start and finish of each page. A TLS certificate error
 * cancels the load and closes the dialog. onDestroy cancels the dialog so it does not outlive the
 * activity.
 */
package com.calnovan.xinleju.business.delivery.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.delivery.XyreDeliveryApi;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

/**
 * 物流：收货委托申请确认之用户须知
 *
 */
public class O2oMyDeliveryConfirmUserKnowActivity extends Activity {

    AQuery aq;

    WebView webView;

    WeiXinLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o2o_my_delivery_confirm_user_know);
        aq = new AQuery(this);
        initHeader();
        initDisplay();
    }

    @Override
    protected void onDestroy() {
        // loadingDialog is created in initDisplay during onCreate, so it exists by the time this
        // runs.
        loadingDialog.cancel();
        super.onDestroy();
    }

    private void initHeader() {
        HeaderUtils mHeaderUtils = new HeaderUtils(aq, "用户须知");

        mHeaderUtils.setLeftImage(R.drawable.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }
        });

    }

    private void initDisplay() {

        loadingDialog = new WeiXinLoadingDialog(this);

        webView = aq.id(R.id.o2o_delivery_user_know_webview).getWebView();
        // 打开js支持
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUserAgentString(
                "Mozilla/5.0 (Linux; Android 4.2.1;) AppleWebKit/600.1.4 (KHTML, like Gecko) Mobile/12A365 Xyre/1.0");

        webView.setWebViewClient(new SampleWebViewClient());
        webView.loadUrl(XyreDeliveryApi.getUserKnowUrl());
    }

    private class SampleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true means every link opens inside this WebView
            // rather than in another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each navigation shows the dialog again; onPageFinished or onReceivedSslError closes
            // it.
            loadingDialog.show();

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingDialog.cancel();

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the page with the bad certificate. The dialog is closed here as
            // well, so it is not left open after the refused load.
            handler.cancel();
            loadingDialog.cancel();
        }
    }
}
