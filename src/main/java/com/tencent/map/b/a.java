package com.tencent.map.b;

public final class a {
	private static a a_4 = null;

	private a() {
	}

	// Sums the character values of the text and mixes the sum with the text's length.
	static int access$4200(a owner, String text) {
		int length = text.length();
		int sum = 0;
		for (int index = 0; index < length; index++) {
			sum += i.a(text.charAt(index));
		}
		// Since + binds tighter than ^, this is ((length << 7) + length) ^ sum; e.g. length 2, sum
		// 10 gives 258 ^ 10 = 264.
		return (length << 7) + length ^ sum;
	}

	public static synchronized a a() {
		if (a_4 == null) {
			a_4 = new a();
		}
		return a_4;
	}

	public final boolean a(String key, String signature) {
		if (i.a(key) && i.b(signature)) {
			if (new a$1(this, (byte) 0).a(key, signature)) {
				// Checksum over the first 27 characters, encoded in the two characters after them.
				int checksum = 0;
				for (int index = 0; index < 27; index++) {
					// Shifts bind before &, so the table entry is xored with (checksum >> 8) &
					// 0xff.
					checksum = i.b[(checksum ^ i.a(signature.charAt(index))) & 0xff] ^ checksum >> 8 & 0xff;
				}
				// The signature needs at least 29 characters; the low 5 bits pick character 27 and
				// the next 5 bits pick character 28.
				boolean match = signature.charAt(27) == i.a.charAt(checksum & 0x1f)
						&& signature.charAt(28) == i.a.charAt(checksum >> 5 & 0x1f);
				if (match) {
					return true;
				}
			}
		}
		return false;
	}
}
