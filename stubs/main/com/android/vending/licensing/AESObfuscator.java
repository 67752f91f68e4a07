// Stand-in for the licence library's obfuscator of the cached policy; nothing is cached here.
package com.android.vending.licensing;

public class AESObfuscator {
	/**
	 * Arguments are ignored, unlike the library, which derives a key from them.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
