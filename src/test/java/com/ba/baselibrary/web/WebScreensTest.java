/*
 * Drives the two web screens under Robolectric and checks what gets loaded and which activities
 * get started, using the shadow of the platform WebView that each screen wraps. The activity test
 * launches the screen from the intent built by its static starter. It then calls the installed
 * WebViewClient by hand for page-finish and link events, exercises Back and the JavaScript bridge,
 * and ends the lifecycle. The fragment test hosts a subclass that only supplies a URL. Both tests
 * look the web view up by R.id.web_view, so they can only do so after setup or commitNow has
 * inflated the layout.
 */
package com.ba.baselibrary.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;

import androidx.appcompat.app.AppCompatActivity;

import com.ba.baselibrary.R;
import com.ba.baselibrary.activity.WebViewActivity;
import com.ba.baselibrary.fragment.BaseWebViewFragment;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Unwraps the SDK WebView to the platform WebView that getView returns, because only that
     * object has a ShadowWebView recording loads, clients, interfaces and lifecycle calls.
     */
    private static ShadowWebView page(Activity activity) {
        return shadowOf((android.webkit.WebView) ((WebView) activity.findViewById(R.id.web_view)).getView());
    }

    /**
     * Builds a fixed main-frame GET request with a user gesture and no headers, where only the URL
     * varies, so the test can call the request-taking shouldOverrideUrlLoading overload directly.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void webViewActivityShowsThePageWithItsBridge() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The title holds a single quote and a backslash so that its escaping into the JavaScript
        // call can be checked later. The starter only records an intent on the caller, and that
        // intent is then replayed to build the screen.
        WebViewActivity.onStartActivity(caller, "校园'公告\\", "http://school.example/notice");
        Intent started = shadowOf(caller).getNextStartedActivity();
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, started).setup();
        WebViewActivity activity = controller.get();
        ShadowWebView page = page(activity);
        assertEquals("校园'公告\\", activity.getTitle().toString());
        assertEquals("http://school.example/notice", page.getLastLoadedUrl());
        assertTrue(((WebView) activity.findViewById(R.id.web_view)).getSettings().getJavaScriptEnabled());
        // Setup runs the activity through onResume, and the web view must have been resumed along
        // with it.
        assertTrue(page.wasOnResumeCalled());

        // A finished page gets the touch slop and the escaped title.
        android.webkit.WebView view = (android.webkit.WebView) ((WebView) activity.findViewById(R.id.web_view)).getView();
        page.getWebViewClient().onPageFinished(view, "http://school.example/notice");
        // Traced: the quote becomes \' and the backslash becomes \\, so the page receives
        // setTitleByNative('校园\'公告\\') and the title cannot end the JavaScript string early.
        assertEquals("javascript:setTitleByNative('校园\\'公告\\\\')", page.getLastLoadedUrl());

        // Links: tel: and arouter: go to the system, others load in the view.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, request("tel:10086")));
        // The tel: link is handed on as an intent whose data is the link unchanged.
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, request("arouter://school/news")));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // The client loads the link itself, so the view must not load it a second time.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, request("http://school.example/next")));
        assertEquals("http://school.example/next", page.getLastLoadedUrl());
        // Loading inside the view starts no activity, so the queue of started intents stays empty.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The page's bridge, and Back through the history first.
        JsBridge bridge = (JsBridge) page.getJavascriptInterface("Android");
        // With history available, Back must go back one page and keep the activity open.
        page.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        bridge.onBackPressed();
        assertFalse(activity.isFinishing());
        // The bridge's onBackPressed does not finish at once: the activity is finishing only after
        // the main looper runs, so the call is posted rather than done inline.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Pausing and destroying the activity must also pause and destroy the web view it holds.
        controller.pause().stop().destroy();
        assertTrue(page.wasOnPauseCalled());
        assertTrue(page.wasDestroyCalled());
    }

    /**
     * Supplies only the URL; the base fragment inflates the web view, installs the client and the
     * Android bridge, and loads whatever onCreateUrl returns.
     */
    public static class NoticeFragment extends BaseWebViewFragment {
        @Override
        public String onCreateUrl() {
            return "http://school.example/fragment";
        }
    }

    @Test
    public void webViewFragmentLoadsInsideItsHost() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        NoticeFragment fragment = new NoticeFragment();
        // commitNow makes the fragment's view exist before the next line looks up R.id.web_view in
        // the host.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowWebView page = page(host.get());
        assertEquals("http://school.example/fragment", page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface("Android") instanceof JsBridge);
        android.webkit.WebView view = (android.webkit.WebView) ((WebView) host.get().findViewById(R.id.web_view)).getView();
        page.getWebViewClient().onPageFinished(view, "http://school.example/fragment");
        // No title was set, so the page receives the host's own title.
        assertEquals("javascript:setTitleByNative('" + host.get().getTitle() + "')", page.getLastLoadedUrl());
        ((JsBridge) page.getJavascriptInterface("Android")).finish();
        // Unlike onBackPressed above, finish through the bridge takes effect without idling the
        // looper.
        assertTrue(host.get().isFinishing());
        host.pause().stop().destroy();
        assertTrue(page.wasDestroyCalled());
    }
}
