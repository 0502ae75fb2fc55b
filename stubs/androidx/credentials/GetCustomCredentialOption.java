/*
 * Stand-in for the AndroidX Credential Manager library, part of the sign-in service that this
 * project does not rebuild: just the members the Google login plug-in calls.
 */
package androidx.credentials;

import android.os.Bundle;

// Base of the Google options; requestData carries what the request needs, such as the server
// client id.
public class GetCustomCredentialOption {
    final Bundle requestData;

    protected GetCustomCredentialOption(Bundle requestData) {
        this.requestData = requestData;
    }
}
