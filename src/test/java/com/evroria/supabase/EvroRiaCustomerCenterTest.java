/*
 * Tests the customer center dialog that EvroRiaCustomerCenter opens over an Activity, driving its
 * WebView's clients, back key and file picker through Robolectric shadows. setUp opens the center
 * before every test and keeps the dialog and its WebView, which is found as the first child of the
 * dialog's content view. tearDown closes the center if it is still open, because the center's
 * state is static and shared between tests. Each helper idles the main looper after acting, so
 * posted work has run before any assertion. Chooser callbacks append to received, so tests
 * compare, in order, everything the page was given.
 */
package com.evroria.supabase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EvroRiaCustomerCenterTest {
    /**
     * Its host, support.example.com, is the one onlySameHostWebLinksStayInTheView expects to stay
     * inside the view.
     */
    private static final String URL = "https://support.example.com/help";

    private Activity activity;
    /**
     * dialog and web are reassigned by every open(), so after a close and reopen they refer to the
     * new dialog and view.
     */
    private Dialog dialog;
    private WebView web;
    // Every value the page's chooser callbacks received, in order.
    private final List<Uri[]> received = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        open();
    }

    // The center's state is static, so each test leaves it closed.
    @After
    public void tearDown() {
        if (EvroRiaCustomerCenter.isOpen()) dismiss();
    }

    // The dismiss listener runs from the main looper.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void dismiss() {
        dialog.dismiss();
        idle();
    }

    private void open() {
        EvroRiaCustomerCenter.open(activity, URL);
        // getLatestDialog gives the last dialog shown. If open shows nothing new, the old dialog
        // comes back, which openShowsTheUrlOnceUntilClosed relies on.
        dialog = ShadowDialog.getLatestDialog();
        // Expects the WebView as child 0 of the content frame. Any other layout makes this cast or
        // lookup fail in every test.
        web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private boolean click(String url) {
        // The result is the client's verdict: false lets the WebView load the URL itself, and true
        // means the center handled it.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        idle();
        return handled;
    }

    private void back(int action) {
        // Only the action and key code are set. Tests send ACTION_DOWN and ACTION_UP separately
        // because the center is expected to act on ACTION_UP only.
        dialog.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        idle();
    }

    // Lets the page ask for files; returns the picker request that the FileResult fragment started.
    private ShadowActivity.IntentForResult chooseFiles(int mode) {
        // A method reference, so every array delivered to the page, null included, is appended to
        // received.
        ValueCallback<Uri[]> callback = received::add;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            // createIntent gives null, so the picker intent checked by callers is one the center
            // builds from mode and accept types.
            public Intent createIntent() { return null; }
        });
        idle();
        // This is null if nothing was started for result, and callers then fail with a
        // NullPointerException.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void pick(ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        // The result is matched to the pending request by its intent, as if the picker had
        // returned.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        idle();
    }

    @Test
    public void openShowsTheUrlOnceUntilClosed() {
        assertTrue(EvroRiaCustomerCenter.isOpen());
        assertTrue(dialog.isShowing());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        EvroRiaCustomerCenter.open(activity, "https://other.example.com/");
        // A second open while the center is showing neither makes a new dialog nor loads the new
        // URL.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void closeLinkDestroysTheViewAndAllowsANewOpen() {
        WebView first = web;
        assertTrue(click("truebase-support://close"));
        assertFalse(EvroRiaCustomerCenter.isOpen());
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(first).wasDestroyCalled());
        open();
        assertTrue(EvroRiaCustomerCenter.isOpen());
        // Reopening after a close must build a fresh WebView rather than reuse the destroyed one.
        assertNotSame(first, web);
    }

    @Test
    public void backKeyGoesBackThenCloses() {
        shadowOf(web).setCanGoBack(true);
        back(KeyEvent.ACTION_DOWN);
        // ACTION_DOWN alone triggers nothing; navigation waits for ACTION_UP.
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        back(KeyEvent.ACTION_UP);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(EvroRiaCustomerCenter.isOpen());
        shadowOf(web).setCanGoBack(false);
        // With no history left, ACTION_UP closes the center instead of going back.
        back(KeyEvent.ACTION_UP);
        assertFalse(EvroRiaCustomerCenter.isOpen());
    }

    @Test
    public void onlySameHostWebLinksStayInTheView() {
        // A link on the same host as URL returns false, so it loads in place and no activity
        // starts.
        assertFalse(click("https://support.example.com/faq"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Both another host and a non-web scheme are consumed and handed to an ACTION_VIEW intent
        // carrying the same URI.
        for (String url : new String[] {"https://www.example.org/", "mailto:help@example.com"}) {
            assertTrue(click(url));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(url), started.getData());
        }
    }

    @Test
    public void chooserAsksForImagesAndMultipleOnlyWhenAsked() {
        for (int mode : new int[] {WebChromeClient.FileChooserParams.MODE_OPEN,
                WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE}) {
            ShadowActivity.IntentForResult request = chooseFiles(mode);
            assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
            Intent picker = request.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            assertEquals("image/*", picker.getType());
            // EXTRA_ALLOW_MULTIPLE is true only for MODE_OPEN_MULTIPLE; for example, MODE_OPEN
            // gives false.
            assertEquals(mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE,
                    picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
            // A cancelled pick answers the page with null, so the two rounds leave {null, null}.
            pick(request, Activity.RESULT_CANCELED, null);
        }
        assertArrayEquals(new Uri[][] {null, null}, received.toArray());
    }

    @Test
    public void pickedFilesReachThePage() {
        Uri one = Uri.parse("content://media/1");
        Uri two = Uri.parse("content://media/2");
        // For a single pick, the URI comes from the result's data.
        pick(chooseFiles(WebChromeClient.FileChooserParams.MODE_OPEN), Activity.RESULT_OK, new Intent().setData(one));
        Intent several = new Intent();
        ClipData clip = ClipData.newRawUri(null, one);
        clip.addItem(new ClipData.Item(two));
        several.setClipData(clip);
        // For several picks, the URIs come from ClipData in item order, giving {one, two}.
        pick(chooseFiles(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE), Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[][] {{one}, {one, two}}, received.toArray());
    }

    @Test
    public void waitingChooserIsAnsweredWithNull() {
        chooseFiles(WebChromeClient.FileChooserParams.MODE_OPEN);
        // A new request while one is still waiting answers the waiting one with null. The second
        // request is answered with null when the dialog closes.
        chooseFiles(WebChromeClient.FileChooserParams.MODE_OPEN);
        assertArrayEquals(new Uri[][] {null}, received.toArray());
        dismiss();
        assertArrayEquals(new Uri[][] {null, null}, received.toArray());
    }
}
