/*
 * Computes a lowercase hex digest of a file's contents with MD5, SHA, SHA-256 or SHA-512. Each
 * public method passes an algorithm name to hashEncode, which streams the file through a
 * MessageDigest in 1024-byte chunks and hex-encodes the result with byte2HexString. A missing file
 * gives an empty string, and so does any failure, so callers cannot tell an error from a missing
 * file.
 */
package sg.com.velnelio.mystorage.android.cloud.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class HashUtil
{
	public static String md5Encode(File file)
	{
		try
		{
			return hashEncode(file, "MD5");
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
	public static String shaEncode(File file)
	{
		try
		{
			return hashEncode(file, "SHA");
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
	public static String sha256Encode(File file)
	{
		try
		{
			return hashEncode(file, "SHA-256");
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
	public static String sha512Encode(File file)
	{
		try
		{
			return hashEncode(file, "SHA-512");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Throws RuntimeException for an unknown algorithm or a read error; the public wrappers turn
	 * that into "".
	 */
	private static String hashEncode(File file, String encodeTyep)
	{
		if (!file.exists())
		{
			return "";
		}

		InputStream input = null;
		MessageDigest digest = null;

		try
		{
			input = new BufferedInputStream(new FileInputStream(file));
			digest = MessageDigest.getInstance(encodeTyep);

			byte[] buffer = new byte[1024];
			int read = 0;

			// The loop ends at end of file, when read returns -1.
			while (0 < (read = input.read(buffer)))
			{
				digest.update(buffer, 0, read);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			try
			{
				if (input != null)
				{
					input.close();
				}
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}

		if (digest == null)
		{
			return "";
		}

		return byte2HexString(digest.digest());
	}

	private static String byte2HexString(byte[] byteArray)
	{
		StringBuilder builder = new StringBuilder();
		String chHex = null;

		for (int i = 0; i < byteArray.length; i++)
		{
			// Masking with 0xFF turns the signed byte into 0..255, so -1 becomes 255 and prints as
			// "ff" rather than "ffffffff".
			chHex = Integer.toHexString(byteArray[i] & 0xFF);

			// Single-digit values are padded: 10 gives "a" and is written as "0a". Every byte
			// therefore takes exactly two characters, and a 16-byte MD5 digest yields 32.
			if (chHex.length() < 2)
			{
				builder.append(0);
			}

			builder.append(chHex);
		}

		return builder.toString();
	}

	@SuppressWarnings("unused")
	private static byte[] hexString2Bytes(String s)
	{
		byte[] byteArray = new byte[s.length() / 2];

		for (int i = 0; i < byteArray.length; i++)
		{
			byteArray[i] = uniteBytes(s.substring(2 * i, 2 * i + 1), s.substring(2 * i + 1, 2 * i + 2));
		}

		return byteArray;
	}

	private static byte uniteBytes(String src0, String src1)
	{
		byte b0 = Byte.decode((new StringBuilder()).append("0x").append(src0).toString()).byteValue();
		b0 = (byte) (b0 << 4);
		byte b1 = Byte.decode((new StringBuilder()).append("0x").append(src1).toString()).byteValue();
		byte ret = (byte) (b0 | b1);

		return ret;
	}
}
