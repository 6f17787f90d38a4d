/*
 * Converts a Serializable to text and back: each byte becomes two letters from 'a' to 'p', high
 * nibble first, read back in the same order.
 */
package com.minevel.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization in a text form (hex digits), for values kept in shared preferences.
 */
public class ObjectSerializer {

	public static String serialize(Serializable obj) throws IOException {
		if (obj == null) return "";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		StringBuilder text = new StringBuilder();
		for (byte b : bytes.toByteArray()) {
			// Example: byte 0x3F gives 'd' then 'p'; the & 0xF drops the sign bits of negative
			// bytes.
			text.append((char) ('a' + ((b >> 4) & 0xF)));
			text.append((char) ('a' + (b & 0xF)));
		}
		return text.toString();
	}

	public static Object deserialize(String str) throws IOException {
		// null and "" both give null, matching what serialize writes for null.
		if (str == null || str.length() == 0) return null;
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (((str.charAt(2 * i) - 'a') << 4) + (str.charAt(2 * i + 1) - 'a'));
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			return in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		} catch (RuntimeException e) {
			// Runtime failures on corrupt data also come out as IOException, so callers catch a
			// single type.
			throw new IOException(e);
		}
	}
}
