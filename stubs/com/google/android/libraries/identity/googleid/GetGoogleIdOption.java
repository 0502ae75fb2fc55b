/*
 * Stand-in for the Google ID library (googleid), part of the sign-in service that this project
 * does not rebuild: just the members the Google login plug-in calls.
 */
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.GetCustomCredentialOption;

public final class GetGoogleIdOption extends GetCustomCredentialOption {
    GetGoogleIdOption(String serverClientId) {
        super(requestData(serverClientId));
    }

    // Shared by both Google options: the server client id must be given.
    static Bundle requestData(String serverClientId) {
        if (serverClientId == null || serverClientId.isEmpty()) {
            throw new IllegalArgumentException("serverClientId should not be empty");
        }
        Bundle data = new Bundle();
        data.putString("serverClientId", serverClientId);
        return data;
    }

    public static final class Builder {
        private String serverClientId;

        // Every account on the device is offered; the stand-in keeps no list of authorized ones.
        public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
            return this;
        }

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(serverClientId);
        }
    }
}
