/*
 * Stand-in for Firebase's DatabaseError; the in-memory tree never fails.
 */
package com.google.firebase.database;

public class DatabaseError {
}
