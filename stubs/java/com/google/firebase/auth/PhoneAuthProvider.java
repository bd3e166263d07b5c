// Stand-in for Firebase Auth's phone sign-in (a sign-in service, not rebuilt): it "sends" each
// verification code by writing it with the number to the Android log, tag PhoneAuthProvider.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    /** The number and the code sent, by verification id. */
    static final Map<String, String[]> SENT = new ConcurrentHashMap<>();
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The timeout, unit and activity are ignored, and onVerificationCompleted is never called. The
     * real provider can complete sign-in by retrieving the SMS itself within that timeout.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit,
            Activity activity, final OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]+")) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "The phone number " + phoneNumber + " is not + and digits.")));
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        SENT.put(verificationId, new String[] {phoneNumber, code});
        Log.i("PhoneAuthProvider", "Verification code for " + phoneNumber + ": " + code);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }
}
