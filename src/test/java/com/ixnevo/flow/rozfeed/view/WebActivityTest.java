/*
 * Checks WebActivity on Robolectric's shadow WebView. It loads the url extra and handles back by
 * going back in history, then by closing a popup window, then by finishing. It hands non-web links
 * to an ACTION_VIEW intent and shows a retry view only for main-frame load errors.
 */
package com.ixnevo.flow.rozfeed.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnevo.flow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String URL = "https://example.com/news/1";
    private WebActivity activity;
    private WebView web;

    @Before
    public void setUp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", URL);
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.web);
    }

    @Test
    public void loadsUrlBackGoesBackClosesPopupThenActivity() {
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // With history available, back goes back once in the WebView instead of finishing.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        ViewGroup container = activity.findViewById(R.id.webView_container);
        // A popup request passes a transport inside a message; the chrome client puts a new
        // WebView into it and adds that view after the main one, at child 1.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, msg));
        assertSame(transport.getWebView(), container.getChildAt(1));
        // Back closes the popup first, even though the main view can still go back, which leaves
        // only the main view and keeps the activity open.
        activity.onBackPressed();
        assertEquals(1, container.getChildCount());
        assertFalse(activity.isFinishing());

        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nonHttpLinkGoesToViewerAndMainFrameErrorOffersRetry() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The activity handles a mailto link by starting an ACTION_VIEW intent; an https link
        // returns false, so the WebView loads it itself and nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:desk@example.com"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("mailto:desk@example.com", view.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/b"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "offline";
            }
        };
        // An error in a sub-frame is ignored entirely, so the error view is not even created; a
        // main-frame error makes it visible.
        client.onReceivedError(web, request(false), error);
        assertNull(activity.findViewById(R.id.network_error));
        client.onReceivedError(web, request(true), error);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.network_error).getVisibility());
        // Loading another page first shows that the retry tap reloads the original URL.
        web.loadUrl("about:blank");
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.network_error).getVisibility());
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // WebResourceRequest is an interface, so a dynamic proxy implements it: isForMainFrame
        // returns the given flag and every other method returns the page URL as a Uri.
        return (WebResourceRequest) Proxy.newProxyInstance(WebActivityTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("isForMainFrame") ? mainFrame : Uri.parse(URL));
    }
}
