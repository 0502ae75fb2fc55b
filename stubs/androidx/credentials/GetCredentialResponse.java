/*
 * Stand-in for the AndroidX Credential Manager library, part of the sign-in service that this
 * project does not rebuild: just the members the Google login plug-in calls.
 */
package androidx.credentials;

public final class GetCredentialResponse {
    private final Credential credential;

    GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
