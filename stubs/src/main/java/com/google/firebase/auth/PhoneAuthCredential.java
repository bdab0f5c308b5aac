// Stand-in for Firebase Authentication (PhoneAuthCredential): the real sign-in service is Google's
// server, which can't be had here.
package com.google.firebase.auth;

/** A verification id with the SMS code the user typed. */
public final class PhoneAuthCredential {
    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }

    String getVerificationId() {
        return verificationId;
    }
}
