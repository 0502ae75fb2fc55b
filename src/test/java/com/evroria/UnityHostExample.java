package com.evroria;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.evroria.googleloginplugin.GoogleLoginPlugin;
import com.evroria.supabase.EvroRiaCustomerCenter;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Plays Unity's part: sets the current Activity, calls each plug-in job as a C# script would and
// prints every UnitySendMessage line. Inputs: -Daccounts (comma-separated Google accounts, may be
// empty), -DclientId (server client id), -Durl (customer center page).
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        for (String name : System.getProperty("accounts", "player@example.com").split(",")) {
            if (!name.isBlank()) {
                shadowOf(AccountManager.get(activity)).addAccount(new Account(name.trim(), "com.google"));
            }
        }
        String clientId = System.getProperty("clientId", "example-client.apps.googleusercontent.com");
        GoogleLoginPlugin.signIn("GoogleLogin", clientId, false);
        print();
        GoogleLoginPlugin.signIn("GoogleLogin", clientId, true);
        print();
        GoogleLoginPlugin.signOut("GoogleLogin");
        print();
        GoogleLoginPlugin.revokeAccess("GoogleLogin");
        print();
        EvroRiaCustomerCenter.open(activity, System.getProperty("url", "https://example.com/support"));
        print();
        System.out.println("EvroRiaCustomerCenter.isOpen() = " + EvroRiaCustomerCenter.isOpen());
    }

    // Runs the main looper, then prints and forgets the messages sent to Unity so far.
    private static void print() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) System.out.println(item.msg);
        ShadowLog.clear();
    }
}
