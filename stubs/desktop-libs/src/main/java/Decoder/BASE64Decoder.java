// Stand-in for the old, unserved Decoder.BASE64Decoder jar: hands on to java.util.Base64's MIME decoder (it skips line breaks as the old class did).
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String s) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
