/*
 * Stand-in for the AndroidX Credential Manager library, part of the sign-in service that this
 * project does not rebuild: just the members the Google login plug-in calls.
 */
package androidx.credentials;

import android.os.Bundle;

public abstract class Credential {
    private final String type;
    private final Bundle data;

    Credential(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Bundle getData() {
        return data;
    }
}
