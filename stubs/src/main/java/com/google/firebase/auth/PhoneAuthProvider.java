// Stand-in for Firebase Authentication (PhoneAuthProvider): the real sign-in service is Google's
// server, which can't be had here. No SMS is sent: the number and the code are written to the
// Android log under SMS_LOG_TAG, as "SMS to <number>: code <6 digits>".
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    /** Log tag of the "sent" SMS lines. */
    public static final String SMS_LOG_TAG = "SmsStandIn";

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Verification id -> {phone number, code} of every code sent. */
    private static final Map<String, String[]> SENT = new ConcurrentHashMap<>();

    /** The app's hooks for the steps of a verification. */
    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {}

        public void onCodeAutoRetrievalTimeOut(String verificationId) {}

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    /** Handed over with onCodeSent and handed back on a resend; this stand-in does not use it. */
    public static class ForceResendingToken {
        ForceResendingToken() {}
    }

    private PhoneAuthProvider() {}

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /**
     * A number of "+" and digits gets a new verification id and a random 6-digit code, logged under
     * SMS_LOG_TAG, then onCodeSent on the executor, and onCodeAutoRetrievalTimeOut after the
     * timeout. Any other number gets onVerificationFailed on the executor.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken forceResendingToken) {
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]+")) {
            FirebaseException e = new FirebaseException("The phone number \"" + phoneNumber
                    + "\" is not valid: it must be \"+\" followed by digits, e.g. +213555123456.");
            executor.execute(() -> callbacks.onVerificationFailed(e));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        SENT.put(verificationId, new String[] {phoneNumber, code});
        Log.i(SMS_LOG_TAG, "SMS to " + phoneNumber + ": code " + code);
        ForceResendingToken token = new ForceResendingToken();
        executor.execute(() -> callbacks.onCodeSent(verificationId, token));
        if (timeout > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> executor.execute(() -> callbacks.onCodeAutoRetrievalTimeOut(verificationId)),
                    unit.toMillis(timeout));
        }
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null || verificationId.isEmpty()) {
            throw new IllegalArgumentException("No verification id: the SMS code has not been sent yet.");
        }
        if (smsCode == null || smsCode.isEmpty()) throw new IllegalArgumentException("The SMS code is empty.");
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** {phone number, code} sent for this verification id, or null. */
    static String[] sent(String verificationId) {
        return SENT.get(verificationId);
    }
}
