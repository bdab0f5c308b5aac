// Stand-in for Firebase Authentication (AuthResult): the real sign-in service is Google's server,
// which can't be had here.
package com.google.firebase.auth;

/** The outcome of a successful sign-in. */
public interface AuthResult {
}
