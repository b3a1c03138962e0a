package com.belrero.guanshenguangle;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's side of the map page: Robolectric has no browser, so this keeps every URL and every
 * "javascript:" call that the app hands to a WebView, in order.
 */
@Implements(WebView.class)
public class PageCalls extends ShadowWebView {
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        calls.add(url);
        super.loadUrl(url);
    }

    /** The calls made into the page to the named function, with their argument text. */
    public static List<String> argumentsOf(String function) {
        List<String> found = new ArrayList<>();
        String prefix = "javascript:" + function + "('";
        for (String call : calls) {
            if (call.startsWith(prefix)) {
                found.add(call.substring(prefix.length(), call.length() - 2));
            }
        }
        return found;
    }
}
