/*
 * Stand-in for Firebase Authentication's phone sign-in, which no registry serves. No network: a
 * credential signs in only when its code is the one that PhoneAuthProvider made for its verification.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (PhoneAuthProvider.isValid(credential)) {
            return Tasks.forResult(new AuthResult() {});
        }
        return Tasks.forException(new FirebaseException("The verification code is invalid."));
    }

    /** No session outlives the sign-in call here, so there is nothing to end. */
    public void signOut() {
    }
}
