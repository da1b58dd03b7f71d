/*
 * Declares an empty class with no members or behaviour.
 */
package com.valterix.android.cutnroll.deprecated;

public class SoundTracker {
}
