package com.solroren.sw.SWE.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.log4j.Logger;

/**
 * Расчет контрольной суммы.
 */
public class HashUtil {
    private static final Logger LOG = Logger.getLogger(HashUtil.class);

    /**
     * Calculate check sum
     * @param filepath - file path
     * @return - check sum (MD5), or an empty string on error
     */
	public static String getMD5Hash(String filepath) {
		String hash = "";
		try {
			hash = getHash(filepath, "MD5");
		} catch (Exception e) {
			LOG.error(e.getMessage());
		}

		return hash;
	}

	/**
	 * Рассчитывает промежуточный результат для контрольной суммы MD5
	 * @param filepath - file path
	 * @return - digest of the file, or null on error
	 */
	public static MessageDigest getIntermediateMD5hash(String filepath) {
		MessageDigest result = null;
		try {
			result = createChecksum(filepath, "MD5");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	public static String getHash(String filepath, String alhoritm) throws Exception
    {
        MessageDigest complete = createChecksum(filepath, alhoritm);
        // digest() finishes the hash and resets the MessageDigest.
        return checksumToString(complete.digest());
    }

    public static MessageDigest createChecksum(String filepath, String alhoritm) throws Exception
    {
    	InputStream fis =  new FileInputStream(filepath);

        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance(alhoritm);
        int numRead;

        // read may return 0, so only positive counts are digested; the loop ends only at -1, the
        // end of the stream.
        do {
            numRead = fis.read(buffer);
            if (numRead > 0) {
                complete.update(buffer, 0, numRead);
            }
        } while (numRead != -1);

        fis.close();
        return complete;
    }

	public static String checksumToString(byte[] digest) {
		String result = "";
		int digestLength = digest.length;
		for (int i = 0; i < digestLength; i++) {
		    // Adding 0x100 forces three hex digits, and substring(1) drops the leading "1". For
		    // example, 0x0a becomes "10a", then "0a". Each byte yields two lowercase digits, so
		    // MD5 gives 32 characters.
		    result +=
		          Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
		}
		return result;
	}
}
