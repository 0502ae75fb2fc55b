/*
 * Stand-in for the Google ID library (googleid), part of the sign-in service that this project
 * does not rebuild: just the members the Google login plug-in calls.
 */
package com.google.android.libraries.identity.googleid;

public class GoogleIdTokenParsingException extends RuntimeException {
    public GoogleIdTokenParsingException(String message) {
        super(message);
    }
}
