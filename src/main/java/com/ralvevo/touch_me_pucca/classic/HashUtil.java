/*
 * Static helpers: reading the device's eth0 address file as text, hex-encoding a byte array, and
 * taking an MD5 digest of a string's bytes.
 */
package com.ralvevo.touch_me_pucca.classic;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {
	
	public static String getMacAddress() {
		StringBuffer buf = new StringBuffer(1000);

		BufferedReader reader = null;
		try {
			// The whole file is read in chunks of up to 1024 chars and joined; if the file is
			// missing or unreadable, null is returned.
			reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
			int length;
			char[] charArray = new char[1024];

			while ((length = reader.read(charArray)) != -1) {
				buf.append(String.valueOf(charArray, 0, length));
			}
			reader.close();
			return buf.toString();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		return null;
	}
	

	private static final char[] hexChars = { 
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
		'a', 'b', 'c', 'd', 'e', 'f' 
	};

	public static String toHex(byte[] buffer) {
		if (buffer != null) {
			StringBuilder builder = new StringBuilder(buffer.length * 2);
			for (byte temp : buffer) {
				// Masking with 0xf0 before shifting drops the sign bits of negative bytes, so each
				// byte gives two lowercase digits, high nibble first: byte 0xA5 (-91) yields 'a'
				// then '5'.
				builder.append(hexChars[(temp & 0xf0) >> 4]);
				builder.append(hexChars[temp & 0xf]);
			}
			return builder.toString();
		}
		return null;
	}

	public static byte[] md5(String input) {
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Uses the platform default charset to turn the string into bytes.
			md.update(input.getBytes());
			digest = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digest;
	}
}
