/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth of Firebase Auth (not served here; this is
 * not the real library). Firebase sign-in is not reachable, so nobody is ever signed in:
 * getCurrentUser() answers null until a user is set, and signOut() forgets the user.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
