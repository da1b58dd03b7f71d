/*
 * Wraps the app's default SharedPreferences with typed getters and setters. The putQuick methods
 * batch changes on the editor opened by edit() and written by commit(), while putInt, putBoolean
 * and putString each open, write and commit on their own. A listener registered at construction
 * logs changed keys, and static helpers join arrays into comma-separated strings.
 */
package com.valterix.android.cutnroll.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class SaveLoad {
	/**
	 * Shared by both write styles; it is null until edit() or a self-committing put runs, so a
	 * putQuick or commit before that throws.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences settings;

	public SaveLoad(Context c) {
		settings = PreferenceManager.getDefaultSharedPreferences(c);

		// Logs each changed key with the time of the change, through p.
		SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs,
					String key) {
				p("key=" + key + "   time="
						+ new Date(System.currentTimeMillis()));
			}
		};

		settings.registerOnSharedPreferenceChangeListener(listener);

	}

	public void edit() {
		editor = settings.edit();
	}

	public void commit() {
		editor.commit();
	}

	public void putQuickString(String name, String value) {
		editor.putString(name, value);
	}

	public void putQuickFloat(String name, float value) {
		editor.putFloat(name, value);
	}

	public void putQuickInt(String name, int value) {
		editor.putInt(name, value);
	}
	
	public void putQuickBoolean(String name, boolean value) {
		editor.putBoolean(name, value);
	}

	// pads a colour component to three digits
	private String argbToString(int i) {
		if (i >= 100) {
			return Integer.toString(i);
		} else if (i >= 10) {
			return "0" + i;
		} else {
			return "00" + i;
		}
	}

	/**
	 * Stores each colour as four chars for alpha, red, green and blue, each 0 to 255, so the
	 * string is four times the array's length; e.g. 0xFF102030 gives chars 255, 16, 32, 48.
	 * Nothing is written until commit().
	 */
	public void putQuickIntArrayThroughString(String name, int[] array) {
		char[] chararray = new char[array.length * 4];
		int color;
		for (int i = 0; i < array.length; i++) {
			color = array[i];
			
			// argb in order
			chararray[i * 4] = (char) Color.alpha(color);
			chararray[i * 4 + 1] = (char) Color.red(color);
			chararray[i * 4 + 2] = (char) Color.green(color);
			chararray[i * 4 + 3] = (char) Color.blue(color);
		}

		String str = new String(chararray);
		p("length=" + str.length());
		editor.putString(name, str);
	}

	/**
	 * Returns null when the key is absent.
	 */
	public String getString(String name) {
		return settings.getString(name, null);
	}

	public boolean getBoolean(String name, boolean defaultValue) {
		return settings.getBoolean(name, defaultValue);
	}

	public boolean getBoolean(String name) {
		return settings.getBoolean(name, false);
	}

	public int getInt(String name, int defaultValue) {
		return settings.getInt(name, defaultValue);
	}

	public int getInt(String name) {
		return settings.getInt(name, 0);
	}

	public float getFloat(String name, float defaultValue) {
		return settings.getFloat(name, defaultValue);
	}

	public float getFloat(String name) {
		return settings.getFloat(name, 0);
	}

	/**
	 * Replaces the shared editor, so quick puts made since the last edit() and not yet committed
	 * are dropped.
	 */
	public void putInt(String name, int value) {
		editor = settings.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	public void putBoolean(String name, boolean value) {
		editor = settings.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}

	public void putString(String name, String value) {
		editor = settings.edit();
		editor.putString(name, value);
		editor.commit();
	}

	// data structure transfer methods
	public static String arrayToString(int[] array) {
		String str = "";
		if (array != null) {
			int length = array.length;
			for (int i = 0; i < length; i++) {
				if (i == length - 1) {
					str += array[i];
				} else {
					str += array[i] + ",";
				}
			}
		}
		return str;
	}

	public static String arrayToString(float[] array) {
		String str = "";
		if (array != null) {
			int length = array.length;
			for (int i = 0; i < length; i++) {
				if (i == length - 1) {
					str += array[i];
				} else {
					str += array[i] + ",";
				}
			}
		}
		return str;
	}

	/**
	 * Commas inside elements aren't escaped, so such a string can't be split back into the same
	 * list.
	 */
	public static String arrayToString(ArrayList<String> array) {
		String str = "";
		if (array != null) {
			int length = array.size();
			for (int i = 0; i < length; i++) {
				if (i == length - 1) {
					str += array.get(i);
				} else {
					str += array.get(i) + ",";
				}
			}
		}
		return str;
	}

	/**
	 * Logs at error level under the tag SaveLoad.
	 */
	public static void p(String msg) {
		Log.e("SaveLoad", msg);
	}
}
