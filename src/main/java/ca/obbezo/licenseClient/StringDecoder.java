/*
 * Decodes Base64 text into a string using the platform default charset. Input that isn't Base64
 * makes Validate throw IllegalArgumentException.
 */
package ca.obbezo.licenseClient;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.Validate;

public final class StringDecoder {
	public static String decode(String encodedStrng) {
		Validate.isTrue(Base64.isBase64(encodedStrng));
		return new String(Base64.decodeBase64(encodedStrng));
	}
}
