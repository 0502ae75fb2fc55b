/*
 * Signs a user in with a Google ID token through the AndroidX Credential Manager and reports each
 * outcome to a named Unity GameObject with UnitySendMessage. signIn builds one credential option,
 * and when the request resolves on the main thread, handleCredential checks the credential type
 * and sends a "|||"-joined payload to OnGoogleLoginSuccess. signOut and revokeAccess share
 * clearState, which clears credential state and calls a caller-chosen Unity method on success.
 * Failures go through sendError to OnGoogleLoginError as a short code such as activity_null or
 * credential_error, often followed by detail after a colon.
 */
package com.evroria.googleloginplugin;

import android.app.Activity;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetCustomCredentialOption;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Executor;

// Google sign-in through the AndroidX Credential Manager. Results are sent
// back to a Unity GameObject via UnitySendMessage.
public final class GoogleLoginPlugin {
    private static final String TAG = "GoogleLoginPlugin";

    // Runs callbacks on the main thread.
    private static final Executor MAIN =
            new Handler(Looper.getMainLooper())::post;

    /**
     * Only static methods are used, so instances are never created.
     */
    private GoogleLoginPlugin() {}

    /**
     * Returns at once; the outcome arrives later through OnGoogleLoginSuccess or
     * OnGoogleLoginError. webClientId is passed as the server client ID, and useSignInWithGoogle
     * selects which of the two option types is requested.
     */
    public static void signIn(
            String unityObjectName,
            String webClientId,
            boolean useSignInWithGoogle) {
        // UnityPlayer.currentActivity can be null during startup or
        // lifecycle changes.
        Activity activity = UnityPlayer.currentActivity;
        // Without an activity the Credential Manager cannot be created, so the request is
        // abandoned and reported.
        if (activity == null) {
            sendError(unityObjectName, "activity_null");
            return;
        }
        // Catches only what is thrown synchronously while building the option or starting the
        // request; failures of the request itself arrive in onError.
        try {
            // Either the "Sign in with Google" button flow or the Google ID
            // flow over all accounts on the device.
            GetCustomCredentialOption option = useSignInWithGoogle
                    ? new GetSignInWithGoogleOption.Builder(webClientId).build()
                    : new GetGoogleIdOption.Builder()
                            .setFilterByAuthorizedAccounts(false)
                            .setServerClientId(webClientId)
                            .build();

            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(option)
                    .build();

            // The CancellationSignal is not kept, so the request cannot be cancelled from here.
            // MAIN makes both callbacks run on the main looper.
            CredentialManager.create(activity).getCredentialAsync(
                    activity,
                    request,
                    new CancellationSignal(),
                    MAIN,
                    new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                        public void onResult(GetCredentialResponse result) {
                            // Catches anything handleCredential throws, including non-parse
                            // exceptions it rethrows, so they reach Unity as
                            // unknown_error:<message>.
                            try {
                                handleCredential(unityObjectName, result.getCredential());
                            } catch (Throwable t) {
                                Log.e(TAG, "Unknown error", t);
                                sendError(unityObjectName, "unknown_error:" + t.getMessage());
                            }
                        }

                        public void onError(GetCredentialException e) {
                            Log.e(TAG, "GetCredentialException", e);
                            // Sent as credential_error:<type>:<message>, so Unity receives the
                            // exception type string as well as its text.
                            sendError(unityObjectName, "credential_error:" + e.getType() + ":" + e.getMessage());
                        }
                    });
        } catch (Throwable t) {
            Log.e(TAG, "Unknown error", t);
            sendError(unityObjectName, "unknown_error:" + t.getMessage());
        }
    }

    // Accepts only a Google ID token CustomCredential and sends its fields to Unity.
    private static void handleCredential(String unityObjectName, Credential credential) {
        // A Google ID token is delivered as a CustomCredential, so any other credential class is
        // rejected before its type is read.
        if (!(credential instanceof CustomCredential)) {
            sendError(unityObjectName, "unexpected_credential");
            return;
        }

        if (!GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
            sendError(unityObjectName, "unexpected_credential_type");
            return;
        }

        GoogleIdTokenCredential googleIdTokenCredential;
        try {
            // createFrom rebuilds the token credential from the credential's data Bundle.
            googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
        } catch (Exception e) {
            // Only parse failures are reported here; any other exception is rethrown to onResult's
            // catch and reported as unknown_error.
            if (e instanceof GoogleIdTokenParsingException) {
                Log.e(TAG, "Token parse error", e);
                sendError(unityObjectName, "token_parse_error:" + e.getMessage());
                return;
            }
            throw e;
        }

        // Fields are joined with "|||"; missing optional values become "".
        String payload = escape(googleIdTokenCredential.getIdToken()) + "|||"
                + escape(googleIdTokenCredential.getId()) + "|||"
                + escape(orEmpty(googleIdTokenCredential.getDisplayName())) + "|||"
                + escape(orEmpty(googleIdTokenCredential.getGivenName())) + "|||"
                + escape(orEmpty(googleIdTokenCredential.getFamilyName())) + "|||"
                + escape(googleIdTokenCredential.getProfilePictureUri() != null
                ? googleIdTokenCredential.getProfilePictureUri().toString()
                : "");
        // Fields go in this order: ID token, id, display name, given name, family name, picture
        // URI. With token "tok", id "id" and every optional field null, the payload is "tok|||id"
        // followed by twelve pipes, which is four empty fields.
        UnityPlayer.UnitySendMessage(unityObjectName, "OnGoogleLoginSuccess", payload);
    }

    /**
     * Shares the clear-state path with revokeAccess; only the Unity method and the error prefix
     * differ.
     */
    public static void signOut(String unityObjectName) {
        clearState(unityObjectName, "OnGoogleLogout", "logout_error:");
    }

    /**
     * Performs the same Credential Manager clear as signOut, reporting success to
     * OnGoogleRevokeAccess instead.
     */
    public static void revokeAccess(String unityObjectName) {
        clearState(unityObjectName, "OnGoogleRevokeAccess", "revoke_error:");
    }

    // Clears the Credential Manager state and reports doneMethod to Unity on success.
    private static void clearState(
            String unityObjectName,
            String doneMethod,
            String errorPrefix) {
        Activity activity = UnityPlayer.currentActivity;
        // This case reports plain activity_null, without errorPrefix.
        if (activity == null) {
            sendError(unityObjectName, "activity_null");
            return;
        }

        try {
            CredentialManager.create(activity).clearCredentialStateAsync(
                    new ClearCredentialStateRequest(),
                    new CancellationSignal(),
                    MAIN,
                    new CredentialManagerCallback<Void, ClearCredentialException>() {
                        public void onResult(Void result) {
                            // Success carries an empty message string.
                            UnityPlayer.UnitySendMessage(unityObjectName, doneMethod, "");
                        }

                        public void onError(ClearCredentialException e) {
                            Log.e(TAG, doneMethod + " failed", e);
                            sendError(unityObjectName, errorPrefix + e.getMessage());
                        }
                    });
        } catch (Throwable t) {
            // Synchronous failures use the same errorPrefix as asynchronous ones, e.g.
            // "logout_error:<message>".
            Log.e(TAG, doneMethod + " failed", t);
            sendError(unityObjectName, errorPrefix + t.getMessage());
        }
    }

    /**
     * Logout and revoke failures also arrive on OnGoogleLoginError, told apart only by their
     * prefix.
     */
    private static void sendError(String unityObjectName, String message) {
        UnityPlayer.UnitySendMessage(unityObjectName, "OnGoogleLoginError", message);
    }

    /**
     * Replaces each "|||" with the percent-encoded "%7C%7C%7C", matching left to right without
     * overlap. "a|||b" becomes "a%7C%7C%7Cb", and "||||" becomes "%7C%7C%7C|".
     */
    private static String escape(String value) {
        // Keep the payload parseable if a value contains the delimiter.
        return value.replace("|||", "%7C%7C%7C");
    }

    /**
     * Used for the optional name fields so a null turns into an empty field instead of the text
     * "null".
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
