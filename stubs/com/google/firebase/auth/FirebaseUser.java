/*
 * Stand-in for com.google.firebase.auth.FirebaseUser of Firebase Auth (not the real library):
 * only the type that FirebaseAuth.getCurrentUser() answers with; the app reads no member of it.
 */
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
