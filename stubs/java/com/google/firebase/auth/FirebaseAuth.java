// Stand-in for Firebase Auth (a sign-in service, not rebuilt): a phone credential signs in only
// with the code sent for its verification id; one number always has the same uid.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent = credential.verificationId == null ? null
                : PhoneAuthProvider.SENT.get(credential.verificationId);
        if (sent == null || !sent[1].equals(credential.smsCode)) {
            return new Task<>(null, new FirebaseAuthInvalidCredentialsException(
                    "The verification code is invalid."));
        }
        String uid = UUID.nameUUIDFromBytes(sent[0].getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        return new Task<>(new AuthResult(new FirebaseUser(uid, sent[0])), null);
    }
}
