/*
 * Hosts a single WebView page with JavaScript enabled and pushes a fixed position record into it
 * once loading ends. The WebViewClient and the getposition Runnable cooperate: each finished page
 * load posts getposition, which calls the page's getposition function through a javascript: URL
 * and logs the same string. Errors reported for the main page switch the activity to its no-data
 * state. Certificate errors stop the load instead of proceeding.
 */
package com.belrero.guanshenguangle.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrero.guanshenguangle.R;
import com.belrero.guanshenguangle.common.BaseActivity;
import com.belrero.lib.widget.ProgressWebView;

public class TestActivity extends BaseActivity {
    private ProgressWebView webview;
    /**
     * Assigned at the end of onCreate and read by onPageFinished. It runs again after every
     * finished load, so a reload or in-page navigation re-sends the record.
     */
    private Runnable getposition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.text);
        webview = (ProgressWebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSaveFormData(false);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setSavePassword(false);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Queues the call on the view's message queue rather than running it inside the
                // callback, so the injected script runs after WebView has finished dispatching
                // this event.
                view.post(getposition);
            }

            // This overload is used on newer platforms and also fires for failed subresources; only
            // a failing main page switches it to the no-data state.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    setPageLoadNodata();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The older overload carries no frame information, so any error it reports,
                // subresource or not, shows the no-data state.
                setPageLoadNodata();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling without calling super aborts the request, so pages with certificate
                // problems never load here.
                handler.cancel();
            }
        });
        webview.loadUrl("http://test.example/QYHwechatserver/Traffic/AppHome/index");
        webview.setWebChromeClient(new WebChromeClient());
        // Posted once the page has finished loading, so that getposition is defined; post already
        // runs on the main thread, so the runOnUiThread below executes its block immediately.
        getposition = new Runnable() {
            @Override
            public void run() {
                TestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Calls the page function getposition with a fixed JSON string.
                        webview.loadUrl("javascript:getposition('{\"forwardStation2Dis\":\"7.2千米\",\"forwardStation1Poiid\":\"31101\",\"forwardStation1Dis\":\"3.6千米\",\"forwardStation2Time\":\"5分钟\",\"forwardStation2Poiid\":\"985\",\"forwardStation1Name\":\"火村互通\",\"forwardStation1Time\":\"3分钟\",\"pubid\":\"7\",\"dir\":\"1\",\"onHightway\":\"1\",\"forwardStation2Name\":\"萝岗站\"}')");
                        // The same literal as the call above, rebuilt only for the log line. A
                        // change to the JSON must be made in both places or the log will not match
                        // what the page received.
                        String url = "javascript:getposition('{\"forwardStation2Dis\":\"7.2千米\",\"forwardStation1Poiid\":\"31101\",\"forwardStation1Dis\":\"3.6千米\",\"forwardStation2Time\":\"5分钟\",\"forwardStation2Poiid\":\"985\",\"forwardStation1Name\":\"火村互通\",\"forwardStation1Time\":\"3分钟\",\"pubid\":\"7\",\"dir\":\"1\",\"onHightway\":\"1\",\"forwardStation2Name\":\"萝岗站\"}')";
                        DebugLog.e(TAG,"js:"+url);
                    }
                });
            }
        };
    }

}
