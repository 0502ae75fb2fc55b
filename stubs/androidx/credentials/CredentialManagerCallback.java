/*
 * Stand-in for the AndroidX Credential Manager library, part of the sign-in service that this
 * project does not rebuild: just the members the Google login plug-in calls.
 */
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Exception> {
    void onResult(R result);

    void onError(E e);
}
