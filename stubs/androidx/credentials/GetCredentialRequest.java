/*
 * Stand-in for the AndroidX Credential Manager library, part of the sign-in service that this
 * project does not rebuild: just the members the Google login plug-in calls.
 */
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

public final class GetCredentialRequest {
    final List<GetCustomCredentialOption> options;

    private GetCredentialRequest(List<GetCustomCredentialOption> options) {
        this.options = options;
    }

    public static final class Builder {
        private final List<GetCustomCredentialOption> options = new ArrayList<>();

        public Builder addCredentialOption(GetCustomCredentialOption option) {
            options.add(option);
            return this;
        }

        public GetCredentialRequest build() {
            return new GetCredentialRequest(new ArrayList<>(options));
        }
    }
}
