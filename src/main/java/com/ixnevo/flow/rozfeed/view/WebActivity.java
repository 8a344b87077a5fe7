/*
 * Shows the page named by the "url" extra in a WebView, with a loading overlay, an error panel
 * inflated on first use, and support for windows the page opens itself. A window.open from the
 * page goes through ChromeClient.onCreateWindow into a second WebView stacked in the same
 * container. The back button and the back key both walk that popup's history, then close it, then
 * walk the main history, then finish. ViewClient hands non-http links to other apps and shows the
 * error panel for main-frame failures; retry always reloads the original url into the main view.
 */
package com.ixnevo.flow.rozfeed.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnevo.flow.R;
import com.ixnevo.flow.common.base.BaseSwipeBackActivity;
import com.ixnevo.flow.common.click.ClickListenerWrapper;
import com.ixnevo.flow.common.event.BusEvent;
import com.ixnevo.flow.common.image.ImageLoader;

/**
 * 加载H5页面
 */
public class WebActivity extends BaseSwipeBackActivity {

    private String url;
    private WebView webView;
    /**
     * The latest window the page opened, laid over the main view; null when none is open.
     */
    private WebView popupWebView;
    private ImageView backButton;
    private ViewStub errorStub;
    private LinearLayout errorView;
    private ImageView retryButton;
    private FrameLayout loadingView;
    private FrameLayout webContainer;

    @Override
    protected boolean usesSwipeBack() {
        return false;
    }

    @Override
    protected void onEvent(BusEvent event) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rozfeed_activity_web);
        webView = findViewById(R.id.web);
        backButton = findViewById(R.id.iv_back);
        errorStub = findViewById(R.id.vs_net_error);
        loadingView = findViewById(R.id.lay_loading);
        webContainer = findViewById(R.id.webView_container);
        ImageView ivLoading = findViewById(R.id.iv_loading);
        ImageLoader.with(this).load(R.raw.rozbuzz, ivLoading);

        url = getIntent().getStringExtra("url");
        setupBackButton();

        // Loading starts inside configureWebView, so the views found above must exist before this
        // call, because the clients' callbacks use them.
        configureWebView(webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        // Together with the automatic-window setting above, this lets a script's window.open reach
        // ChromeClient.onCreateWindow instead of loading in place.
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
        // A popup window gets its address from the transport, not this page's url.
        if (webView == this.webView) {
            webView.loadUrl(this.url);
        }
    }

    private void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps in order: popup history, then closing the popup, then main history, then
                // leaving the activity. One tap does only one step.
                if (popupWebView != null) {
                    if (popupWebView.canGoBack()) {
                        popupWebView.goBack();
                    } else {
                        if (popupWebView != null) {
                            webContainer.removeView(popupWebView);
                            popupWebView.destroy();
                            popupWebView = null;
                        }
                    }
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key reuses the button's handler, so both follow the same order.
        backButton.performClick();
    }

    private void setErrorVisibility(int visibility) {
        // A ViewStub inflates only once, so the panel and its retry listener are created on the
        // first call and reused after that.
        if (retryButton == null || errorView == null) {
            View vwError = errorStub.inflate();
            errorView = vwError.findViewById(R.id.network_error);
            retryButton = vwError.findViewById(R.id.refresh);
            retryButton.setOnClickListener(new ClickListenerWrapper(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setErrorVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    // Retry reloads the starting url into the main view, whatever page or popup
                    // was showing.
                    webView.loadUrl(url);
                }
            }));
        }
        errorView.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        if (popupWebView != null) {
            popupWebView.destroy();
        }
        if (webView != null) {
            // The main view is blanked and its history cleared, then it is detached from its
            // parent before destroy.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    // ------------------------- WebViewClient -------------------------

    private class ViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // This is a prefix check, so https links also count as http and stay in the WebView.
            // Any other scheme is handed to the system as an ACTION_VIEW intent.
            if (!url.startsWith("http")) {
                try {
                    Intent starter = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(starter);
                } catch (Exception e) {
                    // If no app takes the link, starting it throws and the error is only printed;
                    // the link is still consumed.
                    e.printStackTrace();
                }
                // Returning true stops the WebView from trying to load the scheme itself.
                return true;
            } else {
                // The default answer is false, so the WebView loads http and https pages in place.
                return super.shouldOverrideUrlLoading(webView, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Below API 23 only this callback is delivered.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                setErrorVisibility(View.VISIBLE);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Subresource failures, such as a broken image, are ignored so that they never cover a
            // page that did load.
            if (request.isForMainFrame()) {
                setErrorVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                setErrorVisibility(View.VISIBLE);
            } else {
                // The same rule holds for HTTP error statuses: only a failure of the page itself
                // brings up the panel.
                if (request.isForMainFrame()) {
                    setErrorVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
            // The overlay goes away once progress passes 50, at 51 for example. Only retry shows
            // it again, and it then hides at the next progress above 50.
            if (progress > 50 && loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            popupWebView = new WebView(WebActivity.this);
            // The popup gets the same settings and clients as the main view, so its errors and
            // links are handled the same way.
            configureWebView(popupWebView);
            webContainer.addView(popupWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            // Handing the popup to the transport and sending the message lets the WebView load the
            // new window's address into it. Returning true reports that the window was created.
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            // Runs when the page closes its window from script, and undoes what onCreateWindow
            // did.
            if (popupWebView != null) {
                webContainer.removeView(popupWebView);
                popupWebView.destroy();
                popupWebView = null;
            }
        }
    }

}
