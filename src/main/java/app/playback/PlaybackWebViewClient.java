/*
 * WebView callbacks that log page loads, main-frame failures and interstitial detections, then
 * defer to WebViewClient's own handling, so loading behaviour stays the default. Only
 * shouldInterceptRequest acts on the engine, by posting skipInterstitial to its main handler.
 */
package app.playback;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import kotlin.text.StringsKt;

/**
 * Logs page loads and errors and watches requests for sign-in, consent and captcha pages, which
 * make the engine skip the YouTube item they stand in for. It never blocks or rewrites a request.
 */
public final class PlaybackWebViewClient extends WebViewClient {
    public final PlaybackEngine owner;

    public static final int NO_ERROR = 0;

    public PlaybackWebViewClient(PlaybackEngine owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        Log.i("PlaybackEngine", "WebView page loaded: " + url);
        super.onPageFinished(view, url);
    }

    @Override
    public final void onReceivedError(WebView view, int i, String str, String failingUrl) {
        Log.e("PlaybackEngine", "WebView error: code=" + i + " url=" + failingUrl + " desc=" + str);
        super.onReceivedError(view, i, str, failingUrl);
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        // Subresource HTTP errors are ignored; only the page's own request is logged.
        if (webResourceRequest != null && webResourceRequest.isForMainFrame()) {
            // The status prints as null when no response object is given.
            Integer statusCode = webResourceResponse != null ? Integer.valueOf(webResourceResponse.getStatusCode()) : null;
            Uri uri = webResourceRequest.getUrl();
            Log.e("PlaybackEngine", "WebView HTTP error: status=" + statusCode + " url=" + uri);
        }
        super.onReceivedHttpError(view, webResourceRequest, webResourceResponse);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
        String uri;
        // A missing request or URL becomes an empty string, which the blank check below skips.
        Uri uri2 = webResourceRequest != null ? webResourceRequest.getUrl() : null;
        if (uri2 == null) {
            uri = "";
        } else {
            uri = uri2.toString();
        }
        if (uri == null) {
            uri = "";
        }
        if (webResourceRequest != null) {
            PlaybackEngine playbackEngine = owner;
            if (!StringsKt.isBlank(uri)) {
                // Locale.ROOT keeps lowercasing independent of the device language, so the match
                // is case-insensitive, e.g. for YouTube.com/Sorry.
                String lowerCase = uri.toLowerCase(Locale.ROOT);
                // These are plain substring tests on the whole URL, query included, so any host
                // whose URL contains /challenge also matches.
                if (lowerCase.contains("accounts.google.com") || lowerCase.contains("servicelogin") || lowerCase.contains("consent.youtube") || lowerCase.contains("youtube.com/sorry") || lowerCase.contains("youtube.com/interstitial") || lowerCase.contains("/challenge") || lowerCase.contains("recaptcha")) {
                    Log.w("PlaybackEngine", "WebView detected YouTube interstitial: " + uri);
                    // shouldInterceptRequest runs off the UI thread, so the skip is posted to the
                    // main handler; each matching request posts its own call.
                    playbackEngine.getMainHandler().post(playbackEngine::skipInterstitial);
                }
            }
        }
        // Returning the superclass result lets WebView load the request itself.
        return super.shouldInterceptRequest(view, webResourceRequest);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // Logs main-frame errors only; code and description print as null when no error object is
        // given.
        if (webResourceRequest != null && webResourceRequest.isForMainFrame()) {
            Integer errorCode = webResourceError != null ? Integer.valueOf(webResourceError.getErrorCode()) : null;
            Uri uri = webResourceRequest.getUrl();
            CharSequence description = webResourceError != null ? webResourceError.getDescription() : null;
            Log.e("PlaybackEngine", "WebView main-frame error: code=" + errorCode + " url=" + uri + " desc=" + description);
        }
        super.onReceivedError(view, webResourceRequest, webResourceError);
    }
}
