/*
 * Stand-in for the Google ID library (googleid), part of the sign-in service that this project
 * does not rebuild: just the members the Google login plug-in calls.
 */
package com.google.android.libraries.identity.googleid;

import androidx.credentials.GetCustomCredentialOption;

public final class GetSignInWithGoogleOption extends GetCustomCredentialOption {
    GetSignInWithGoogleOption(String serverClientId) {
        super(GetGoogleIdOption.requestData(serverClientId));
    }

    public static final class Builder {
        private final String serverClientId;

        public Builder(String serverClientId) {
            this.serverClientId = serverClientId;
        }

        public GetSignInWithGoogleOption build() {
            return new GetSignInWithGoogleOption(serverClientId);
        }
    }
}
