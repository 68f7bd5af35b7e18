/*
 * Hex-encodes file digests. Each public method names an algorithm for hashEncode and turns any
 * failure, such as a missing file or an unknown algorithm, into an empty string.
 */
package com.lannotro.storeshare.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileHashUtil {
	public static String md5Encode(String file_path) {
		String hash = "";
		try {
			hash = hashEncode (file_path, "MD5");
		} catch (Exception e) {
		
		}
		return hash;
	}
	
	public static String shaEncode(String file_path) {
		String hash = "";
		try {
			hash = hashEncode (file_path, "SHA");
		} catch (Exception e) {
		
		}
		return hash;
	}
	
	public static String sha256Encode(String file_path) {
		String hash = "";
		try {
			hash = hashEncode (file_path, "SHA-256");
		} catch (Exception e) {
		
		}
		return hash;
	}
	
	public static String sha512Encode(String file_path) {
		String hash = "";
		try {
			hash = hashEncode (file_path, "SHA-512");
		} catch (Exception e) {
			
		}
		return hash;
	}

	/**
	 * Streams the file in 1024-byte chunks into the digest, then hex-encodes the result. Errors
	 * are rethrown as RuntimeException for the public wrappers to catch.
	 */
	private static String hashEncode(String file_path, String shaVersion) {
			InputStream inputSteam = null;
			MessageDigest hash = null;
			try {
				inputSteam = new BufferedInputStream(new FileInputStream(
						file_path));
				hash = MessageDigest.getInstance(shaVersion);
				byte[] buffer = new byte[1024];
				int read = 0;
				while ((read = inputSteam.read(buffer)) > 0) {
					hash.update(buffer, 0, read);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				if (inputSteam != null) {
					try {
						inputSteam.close();
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				}
			}
			// The digest is null only if getInstance never ran, but any exception there has
			// already been rethrown.
			return hash == null ? "" : byte2HexString(hash.digest());
		}

	/**
	 * Each byte is masked to 0-255 and written as two lowercase hex digits. For example, byte -5
	 * becomes 251, which is "fb", and 10 becomes "a", padded to "0a".
	 */
	private static String byte2HexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			int v = b[i] & 0xFF;
			String s = Integer.toHexString(v);
			if (s.length() < 2) {
				sb.append(0);
			}
			sb.append(s);
	    }
	    return sb.toString();
	}
	
	/**
	 * Reverses byte2HexString two characters at a time. With an odd length, the last character is
	 * ignored.
	 */
	private static byte[] hexString2Bytes(String src) { 
		int l=src.length()/2; 
	    byte[] ret=new byte[l]; 
	    for (int i=0;i<l;i++) {
	    	ret[i]=uniteBytes(src.substring(i*2,i*2+1),src.substring(i*2+1,i*2+2));
	    } 
	    return ret;
	} 	
	/**
	 * Joins a high and a low nibble. For example, "a" and "5" give 10 << 4 = 160, which becomes
	 * byte -96, and OR 5 gives 0xA5, which is -91.
	 */
	private static byte uniteBytes(String src0, String src1) { 
		byte b0 = Byte.decode("0x" + src0).byteValue();
		b0=(byte)(b0<<4);
		byte b1=Byte.decode("0x" + src1).byteValue(); 
		byte ret=(byte)(b0|b1); 
		return ret; 
	}	
}
