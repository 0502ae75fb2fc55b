/*
 * Stand-in for the AndroidX Credential Manager library, part of the sign-in service that this
 * project does not rebuild: just the members the Google login plug-in calls.
 */
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
