package com.velverel.support;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Checks a file against an MD5 digest written in hex.
 */
public class MD5 {

	/** True when the file's MD5 is md5; false when it differs or the file cannot be read. */
	public static boolean checkMD5Sum(String path, String md5) {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[64 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(md5);
		} catch (Exception e) {
			return false;
		}
	}
}
