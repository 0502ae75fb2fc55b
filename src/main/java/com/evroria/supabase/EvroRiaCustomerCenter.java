/*
 * Shows a full-screen WebView dialog over a given Activity, with a custom-scheme link that closes
 * it and an image picker for upload fields. State is static: an open flag, the current dialog and
 * one pending file-chooser callback. open sets the flag before posting show to the UI thread, so
 * later calls return early until the dismiss listener or a failed show clears it. Closing by link,
 * by back key at the start of history, or by dismiss runs through that listener, which answers any
 * pending chooser, destroys the WebView and resets state. Chooser requests start a headless
 * FileResult fragment whose result deliverFiles turns into a Uri array for the stored callback.
 */
package com.evroria.supabase;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class EvroRiaCustomerCenter {
    /**
     * Request code for the picker, checked in onActivityResult.
     */
    private static final int REQUEST_FILES = 29523;
    /**
     * Any link with this scheme closes the dialog instead of loading.
     */
    private static final String CLOSE_SCHEME = "truebase-support";
    /**
     * Read on the caller's thread and written on the UI thread, hence volatile.
     */
    private static volatile boolean open;
    private static Dialog dialog;
    /**
     * Holds at most one WebView chooser callback, which must be answered once and then cleared.
     */
    private static ValueCallback<Uri[]> pendingFiles;

    private EvroRiaCustomerCenter() {
    }

    public static boolean isOpen() {
        return open;
    }

    public static void open(Activity activity, String url) {
        if (open) return;
        // Set before posting, so repeated calls while show is still queued are ignored.
        open = true;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    show(activity, url);
                } catch (Throwable t) {
                    open = false;
                    dialog = null;
                }
            }
        });
    }

    private static void show(final Activity activity, String url) {
        WebView web = new WebView(activity);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        // Host of the first URL; may be null, in which case every http(s) link stays in the
        // WebView.
        final String pageHost = Uri.parse(url).getHost();
        web.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (CLOSE_SCHEME.equals(uri.getScheme())) {
                    close();
                    return true;
                }
                // Same-host http(s) pages stay in the WebView; everything else goes to the system.
                String scheme = uri.getScheme();
                boolean httpLink = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
                if (httpLink && (pageHost == null || uri.getHost() == null || pageHost.equals(uri.getHost()))) return false;
                // If no app can handle the link, nothing happens; returning true still stops the
                // WebView from loading it.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Throwable ignored) {
                }
                return true;
            }
        });
        web.setWebChromeClient(new WebChromeClient() {
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
                // An earlier callback still waiting is answered with null first, so it is not left
                // unanswered when replaced.
                if (pendingFiles != null) pendingFiles.onReceiveValue(null);
                pendingFiles = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // Multiple selection is allowed only when the page asked for it.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
                // Returning true tells the WebView the result will come later through the stored
                // callback.
                FileResult.start(activity, Intent.createChooser(intent, null));
                return true;
            }
        });

        final Dialog created = new Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar);
        created.setContentView(web, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        created.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Handling only ACTION_UP acts once per press; back steps through page history
                // before closing.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (web.canGoBack()) web.goBack();
                    else close();
                    return true;
                }
                return false;
            }
        });
        // Single cleanup for every way the dialog goes away.
        created.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface ignored) {
                if (pendingFiles != null) {
                    pendingFiles.onReceiveValue(null);
                    pendingFiles = null;
                }
                web.destroy();
                dialog = null;
                open = false;
            }
        });
        // Stored before show so close can find it.
        dialog = created;
        created.show();
        // Window size is set after show so the dialog fills the screen.
        if (created.getWindow() != null) {
            created.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        web.loadUrl(url);
    }

    /**
     * Dismissing triggers the dismiss listener, which clears dialog and open; with no dialog this
     * does nothing.
     */
    private static void close() {
        Dialog current = dialog;
        if (current != null) current.dismiss();
    }

    // Headless fragment that starts the file picker and forwards its result.
    public static final class FileResult extends Fragment {
        /**
         * Not kept in the fragment's saved state, so it is null if the system recreates the
         * fragment.
         */
        private Intent request;

        static void start(Activity activity, Intent intent) {
            FileResult result = new FileResult();
            result.request = intent;
            // commitAllowingStateLoss lets the picker start even after the activity has saved its
            // state.
            activity.getFragmentManager().beginTransaction().add(result, "truebase-support-files").commitAllowingStateLoss();
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated fragment cannot relaunch the picker, so it reports a cancel and removes
            // itself.
            if (request == null) {
                deliverFiles(Activity.RESULT_CANCELED, null);
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(request, REQUEST_FILES);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_FILES) deliverFiles(resultCode, data);
            // The fragment removes itself whatever the request code was.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * ClipData is read first for multi-select, otherwise the single getData Uri. Two picked images
     * give a two-element array; a cancel or empty result gives null.
     */
    private static void deliverFiles(int resultCode, Intent data) {
        Uri[] files = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                files = new Uri[clip.getItemCount()];
                for (int i = 0; i < files.length; i++) files[i] = clip.getItemAt(i).getUri();
            } else if (data.getData() != null) {
                files = new Uri[] { data.getData() };
            }
        }
        if (pendingFiles != null) {
            pendingFiles.onReceiveValue(files);
            // Cleared after use so the dismiss listener does not answer it a second time.
            pendingFiles = null;
        }
    }
}
