/*
 * Stand-in for the AndroidX Credential Manager, part of the sign-in service that this project does
 * not rebuild. It answers a Google option with an unsigned Google ID token for the first account
 * of type "com.google" on the device, or with a no-credential error when there is none.
 */
package androidx.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executor;

public final class CredentialManager {
    private static final int BASE64 = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private final Context context;

    private CredentialManager(Context context) {
        this.context = context;
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager(context);
    }

    /**
     * This stub ignores the cancellation signal and reads only the first option, and it shows no
     * account picker. The library can cancel a pending request through the signal, considers every
     * option in the request and lets the user choose an account.
     */
    public void getCredentialAsync(
            Context context,
            GetCredentialRequest request,
            CancellationSignal cancellationSignal,
            Executor executor,
            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        AccountManager accounts = AccountManager.get(context);
        Account[] google = accounts.getAccountsByType("com.google");
        if (google.length == 0) {
            executor.execute(() -> callback.onError(new GetCredentialException(
                    "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL",
                    "No credentials available")));
            return;
        }
        Account account = google[0];
        String clientId = request.options.get(0).requestData.getString("serverClientId");
        Bundle data = new Bundle();
        data.putString("id", account.name);
        data.putString("idToken", encode(Map.of("alg", "none")) + "."
                + encode(Map.of("aud", clientId, "sub", account.name, "email", account.name)) + ".");
        for (String key : new String[] {"displayName", "givenName", "familyName", "profilePictureUri"}) {
            data.putString(key, accounts.getUserData(account, key));
        }
        Credential credential =
                new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    // The stand-in keeps no sign-in state, so clearing it always succeeds.
    public void clearCredentialStateAsync(
            ClearCredentialStateRequest request,
            CancellationSignal cancellationSignal,
            Executor executor,
            CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }

    private static String encode(Map<String, String> claims) {
        return Base64.encodeToString(
                new JSONObject(claims).toString().getBytes(StandardCharsets.UTF_8), BASE64);
    }
}
