// Stand-in for the Firebase Authentication client: no account store, no network.
// Any well-formed email with a non-empty password signs in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email != null && email.matches("[^@\\s]+@[^@\\s]+") && password != null && !password.isEmpty()) {
            return Tasks.forResult(new AuthResult() { });
        }
        return Tasks.forException(new Exception("The email address is badly formatted."));
    }
}
