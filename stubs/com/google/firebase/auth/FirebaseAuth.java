/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth of Firebase Auth (not served here; this is
 * not the real library). Firebase sign-in is not reachable, so nobody is ever signed in.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    public static FirebaseAuth getInstance() {
        return new FirebaseAuth();
    }

    /**
     * Always null here, where Firebase gives the signed-in user.
     */
    public FirebaseUser getCurrentUser() {
        return null;
    }

    public void signOut() {
    }
}
