// Stand-in for Firebase Authentication (FirebaseAuth): the real sign-in service is Google's server,
// which can't be had here. Signing in with a phone credential checks the code against the one
// PhoneAuthProvider "sent" for that verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;
    private volatile String languageCode;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Kept for the caller's sake: the logged SMS line does not change with the language. */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /** The user of the last successful sign-in, or null once signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** A completed Task: success when the code matches the one sent, else a FirebaseException. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent = PhoneAuthProvider.sent(credential.getVerificationId());
        if (sent == null) {
            return Tasks.forException(new FirebaseException("The verification id is unknown: ask for a new SMS code."));
        }
        if (!sent[1].equals(credential.getSmsCode())) {
            return Tasks.forException(new FirebaseException("The SMS verification code is wrong."));
        }
        currentUser = new FirebaseUser();
        return Tasks.forResult(new AuthResult() {});
    }
}
