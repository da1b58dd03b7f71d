// Stand-in for the billing library's AESObfuscator, which can't be had here: a plain reversible transform (XOR with
// a key made of the package name and device id, then Base64), used to store product ids in PurchaseDatabase.
package com.valterix.billing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class AESObfuscator {

	private final byte[] key;

	public AESObfuscator(String packageName, String deviceId) {
		key = (packageName + "|" + deviceId).getBytes(StandardCharsets.UTF_8);
	}

	public String obfuscate(String original) {
		byte[] data = xor(original.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public String unobfuscate(String obfuscated) {
		byte[] data = xor(Base64.decode(obfuscated, Base64.NO_WRAP));
		return new String(data, StandardCharsets.UTF_8);
	}

	private byte[] xor(byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return out;
	}
}
