package ca.obbezo.licenseClient;

import java.io.UnsupportedEncodingException;

/**
 * Simple xor based string cipher.
 * Encodes and decodes strings transformed by StringDecoder. Note the
 * same xor transform is used on encode and decode.
 */
public final class XorStringCipher 
{
	private static byte[] key = new byte[]
	{
	};

    /**
     * xor based string transform used to hide strings.
     * @param s String to encrypt/decrypt
     * @return Encrypted/decrypted string
     */
    public static String xorTransform(final String s)
    {
        try
        {
			int i = 0;
	
			byte[] bytes = s.getBytes("UTF-8");
			
			for (int index = 0; index < bytes.length; ++index)
			{
				bytes[index] ^= key[i];
				i = (i + 1) % key.length;
			}

			return new String(bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return "";
        }
    }
}
