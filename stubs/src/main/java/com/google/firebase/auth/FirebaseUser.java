// Stand-in for Firebase Authentication (FirebaseUser): the real sign-in service is Google's
// server, which can't be had here.
package com.google.firebase.auth;

/** The signed-in user: a local id and the verified phone number. */
public final class FirebaseUser {
    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
