// Stand-in for the Firebase Authentication client: no account store, no network.
package com.google.firebase.auth;

public interface AuthResult {
}
