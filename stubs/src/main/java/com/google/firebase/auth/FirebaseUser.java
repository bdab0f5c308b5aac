// Stand-in for Firebase Authentication (FirebaseUser): the real sign-in service is Google's
// server, which can't be had here.
package com.google.firebase.auth;

/** The signed-in user. */
public final class FirebaseUser {
    FirebaseUser() {}
}
