package com.branovex.android.data;

/**
 * An event that may still be running (sleep, walk or breast feeding started and not stopped), as
 * MyBabyApp.getUncompletedEvent hands it out.
 */
public interface UncompletedEventData {
}
