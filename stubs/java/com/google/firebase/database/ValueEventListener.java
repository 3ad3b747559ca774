// Stand-in for Firebase Realtime Database: ValueEventListener (not served by any reachable registry).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
