/*
 * Checks the messages the Google login plug-in sends to Unity, running under Robolectric. Each
 * test puts Google accounts and their user data into the shadow AccountManager, calls one static
 * plug-in job, then reads the last line UnityPlayer logged under the tag "Unity". A success
 * payload is split on "|||" into six fields, and the first is only checked to be non-empty. Errors
 * are compared as whole strings of the form object.method(code:detail).
 */
package com.evroria.googleloginplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginPluginTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // signIn, signOut and revokeAccess all read UnityPlayer.currentActivity, and
        // missingActivityIsReportedForEveryJob sets it back to null after this.
        UnityPlayer.currentActivity = activity;
    }

    // Adds a Google account with the given user data, as key, value pairs.
    private Account addAccount(String name, String... userData) {
        Account account = new Account(name, "com.google");
        shadowOf(AccountManager.get(activity)).addAccount(account);
        // userData is read as key, value pairs, so it needs an even count; for example, four
        // arguments give two setUserData calls.
        for (int i = 0; i < userData.length; i += 2) {
            AccountManager.get(activity).setUserData(account, userData[i], userData[i + 1]);
        }
        return account;
    }

    // The last UnitySendMessage line, after the main looper has run the callbacks.
    private static String lastMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // If nothing has been logged yet, get(-1) throws IndexOutOfBoundsException, and the test
        // fails there rather than at its assertion.
        return logs.get(logs.size() - 1).msg;
    }

    private static String[] payload(String message) {
        String prefix = "Login.OnGoogleLoginSuccess(";
        assertEquals(prefix, message.substring(0, prefix.length()));
        // Drops the prefix and the closing parenthesis, then splits on the literal "|||". The
        // limit of -1 keeps trailing empty fields, so "a||||||" gives "a", "" and "", where limit
        // 0 would give only "a".
        return message.substring(prefix.length(), message.length() - 1).split("\\|\\|\\|", -1);
    }

    @Test
    public void googleIdFlowSendsFieldsInOrder() {
        addAccount("ann@example.com", "displayName", "Ann Lee", "givenName", "Ann",
                "familyName", "Lee", "profilePictureUri", "https://example.com/ann.png");
        GoogleLoginPlugin.signIn("Login", "client-1", false);
        String[] fields = payload(lastMessage());
        // The first field is not fixed by the test, so it is only required to be non-empty. The
        // next five are account name, display name, given name, family name and picture URI.
        assertEquals(6, fields.length);
        assertFalse(fields[0].isEmpty());
        assertEquals(List.of("ann@example.com", "Ann Lee", "Ann", "Lee", "https://example.com/ann.png"),
                List.of(fields).subList(1, 6));
    }

    @Test
    public void signInWithGoogleFlowSendsTheAccount() {
        addAccount("bob@example.com");
        GoogleLoginPlugin.signIn("Login", "client-1", true);
        assertEquals("bob@example.com", payload(lastMessage())[1]);
    }

    @Test
    public void delimiterIsEscapedAndMissingFieldsAreEmpty() {
        addAccount("a|||b@example.com", "displayName", "Ann|||Lee");
        GoogleLoginPlugin.signIn("Login", "client-1", false);
        String[] fields = payload(lastMessage());
        // Each "|" in a value arrives as %7C, so the split still gives exactly six fields. Unset
        // user data arrives as empty strings, not as "null".
        assertEquals(List.of("a%7C%7C%7Cb@example.com", "Ann%7C%7C%7CLee", "", "", ""),
                List.of(fields).subList(1, 6));
    }

    @Test
    public void missingActivityIsReportedForEveryJob() {
        UnityPlayer.currentActivity = null;
        GoogleLoginPlugin.signIn("Login", "client-1", false);
        // Every job reports a missing activity with the same code and no detail after it.
        assertEquals("Login.OnGoogleLoginError(activity_null)", lastMessage());
        GoogleLoginPlugin.signOut("Login");
        assertEquals("Login.OnGoogleLoginError(activity_null)", lastMessage());
    }

    @Test
    public void noGoogleAccountGivesCredentialError() {
        GoogleLoginPlugin.signIn("Login", "client-1", false);
        // With no com.google account, the error type and message from the credential manager are
        // joined after credential_error: with colons.
        assertEquals("Login.OnGoogleLoginError(credential_error:"
                + "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL:No credentials available)",
                lastMessage());
    }

    @Test
    public void emptyClientIdGivesUnknownErrorInBothFlows() {
        addAccount("ann@example.com");
        GoogleLoginPlugin.signIn("Login", "", false);
        // The empty id is rejected when the option is built, so its exception text comes under
        // unknown_error, not credential_error.
        assertEquals("Login.OnGoogleLoginError(unknown_error:serverClientId should not be empty)",
                lastMessage());
        GoogleLoginPlugin.signIn("Login", "", true);
        assertEquals("Login.OnGoogleLoginError(unknown_error:serverClientId should not be empty)",
                lastMessage());
    }

    @Test
    public void signOutAndRevokeAccessReportTheirOwnMethod() {
        // No account is added here, because sign-out and revoke need none; both report success
        // with an empty payload.
        GoogleLoginPlugin.signOut("Login");
        assertEquals("Login.OnGoogleLogout()", lastMessage());
        GoogleLoginPlugin.revokeAccess("Login");
        assertEquals("Login.OnGoogleRevokeAccess()", lastMessage());
    }
}
