/*
 * Drives WebViewActivity through the WebViewClient and WebChromeClient it installs, calling their
 * callbacks directly as a WebView would. It checks the settings, the progress bar, the error
 * pages, the SSL warning dialog and back-button handling. startScreen builds a fresh, resumed
 * activity for every test and caches its WebView, the shadow and the client. Tests read the
 * activity's IS_ERROR, beforeErrorUrl and URL getters to observe its state.
 */
package com.garrovo.maramentor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private WebViewActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private WebViewClient client;

    @Before
    public void startScreen() {
        // Cookies are switched off before setup, so the acceptCookie assertion later proves the
        // activity itself turns them on.
        CookieManager.getInstance().setAcceptCookie(false);
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        shadowWebView = shadowOf(webView);
        // Read after setup because the client is installed while the activity is created.
        client = shadowWebView.getWebViewClient();
    }

    @Test
    public void setsUpWebViewAndLoadsHome() {
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDatabaseEnabled());
        assertTrue(settings.getAllowFileAccess());
        assertTrue(settings.getAllowContentAccess());
        assertFalse(settings.getDisplayZoomControls());
        assertTrue(CookieManager.getInstance().acceptCookie());
        // getLastLoadedUrl holds the most recent loadUrl, so home must be the page loaded on
        // start.
        assertEquals(activity.getHOME_URL(), shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void progressBarFollowsPageLoad() {
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        shadowWebView.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progressBar.getProgress());

        String url = "https://app.example/next";
        // A nonzero code is preset so the next assertion shows that starting a page resets it to
        // 0.
        activity.setIS_ERROR(-6);
        client.onPageStarted(webView, url, null);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertEquals(0, activity.getIS_ERROR());

        client.onPageFinished(webView, url);
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void loadErrorsOpenThePageForTheirCode() {
        boolean[] mainFrame = {false};
        // getUrl answers Uri.EMPTY and every other method answers the current mainFrame flag, so
        // isForMainFrame can be switched between calls.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) ->
                method.getName().equals("getUrl") ? Uri.EMPTY : mainFrame[0]);
        // An error that is not for the main frame must load nothing, leaving home as the last URL.
        client.onReceivedError(webView, request, error(-6));
        assertEquals(activity.getHOME_URL(), shadowWebView.getLastLoadedUrl());

        mainFrame[0] = true;
        // For the main frame, code -2 leads to NO_INTERNET_URL and is recorded; code -6 below
        // leads to ERROR_URL.
        client.onReceivedError(webView, request, error(-2));
        assertEquals(activity.getNO_INTERNET_URL(), shadowWebView.getLastLoadedUrl());
        assertEquals(-2, activity.getIS_ERROR());

        client.onReceivedError(webView, request, error(-6));
        assertEquals(activity.getERROR_URL(), shadowWebView.getLastLoadedUrl());

        // The older four-argument overload must map the same codes to the same pages and record
        // them the same way.
        client.onReceivedError(webView, -2, "host lookup", "https://app.example/");
        assertEquals(activity.getNO_INTERNET_URL(), shadowWebView.getLastLoadedUrl());
        assertEquals(-2, activity.getIS_ERROR());

        client.onReceivedError(webView, -6, "connect", "https://app.example/");
        assertEquals(activity.getERROR_URL(), shadowWebView.getLastLoadedUrl());
        assertEquals(-6, activity.getIS_ERROR());
    }

    @Test
    public void sslWarningButtonsBothCancelAndOnlyNegativeShowsError() {
        // An array, so the anonymous handler can increment a count captured from this method.
        int[] cancels = {0};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancels[0]++;
            }
        };
        client.onReceivedSslError(webView, handler, null); // WebViewClient's own handling cancels once
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.ssl_alert_title), title.getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // The base call cancelled once and the positive button cancels again, giving 2; the dialog
        // closes and home stays the last URL.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the click run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cancels[0]);
        assertFalse(dialog.isShowing());
        assertEquals(activity.getHOME_URL(), shadowWebView.getLastLoadedUrl());

        client.onReceivedSslError(webView, handler, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 2 earlier, plus the base call and the negative button, gives 4; beforeErrorUrl keeps
        // home while ERROR_URL is loaded.
        assertEquals(4, cancels[0]);
        assertEquals(activity.getHOME_URL(), activity.getBeforeErrorUrl());
        assertEquals(activity.getERROR_URL(), shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void backAfterLoadErrorLeavesScreen() {
        client.onReceivedError(webView, -2, "", "");
        // Reports the error page starting, as the WebView would, before the back press that must
        // then finish the activity.
        client.onPageStarted(webView, shadowWebView.getLastLoadedUrl(), null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithHistoryGoesBackAndClearsHistory() {
        // Two entries let the view go back, so back must call goBack once and clear history
        // without finishing.
        shadowWebView.pushEntryToHistory(activity.getHOME_URL());
        shadowWebView.pushEntryToHistory("https://app.example/next");
        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertTrue(shadowWebView.wasClearHistoryCalled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWithoutHistoryExitsOnSecondPress() {
        // With no history, the first press only shows the toast and the second press finishes.
        activity.onBackPressed();
        assertEquals("Press Back Button Again To Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Minimal error carrying a fixed code and an empty description for the five-argument
     * onReceivedError.
     */
    private static WebResourceError error(int code) {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public CharSequence getDescription() {
                return "";
            }
        };
    }
}
