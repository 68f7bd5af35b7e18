/*
 * Compresses bytes, strings or a stream to GZIP, and opens GZIP data for reading as a
 * decompressing stream. The string overloads encode the text and hand it to
 * compressAsBytes(byte[]), and the stream-returning helpers wrap that result in a
 * ByteArrayInputStream. IOException and UnsupportedEncodingException are rethrown as the unchecked
 * SNCClientException, so callers handle no checked exceptions.
 */
package sg.com.velnelio.mystorage.android.cloud.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;

public class GZIPCompressUtil
{
	/*
	 * Compress As Bytes
	 */
	public static byte[] compressAsBytes(byte[] data)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		GZIPOutputStream gzo = null;
		
		try
		{
			gzo = new GZIPOutputStream(baos);
			
			gzo.write(data);
			
			// finish writes the remaining deflated data and the GZIP trailer into baos; reading
			// baos before this would give truncated output.
			gzo.finish();
			
			return baos.toByteArray();
			
		} catch (IOException e)
		{
			throw new SNCClientException(e);
			
		} finally
		{
			StreamUtil.close(gzo);
			StreamUtil.close(baos);
		}
	}

	/*
	 * Compresses the input into the output; both streams are closed afterwards
	 */
	public static void compress(InputStream input, OutputStream output)
    {
		GZIPOutputStream gzo = null;
		
		try
		{
			gzo = new GZIPOutputStream(output);
			
			// StreamUtil.copy closes gzo, and output with it, before returning, so compression is
			// already complete when finish runs.
			StreamUtil.copy(input, gzo);
			
			gzo.finish();
			
		} catch (IOException e)
		{
			throw new SNCClientException(e);
			
		} finally
		{
			StreamUtil.close(gzo);
			StreamUtil.close(input);
		}
    }
	
	/*
	 * For Bytes
	 */
	public static byte[] compressAsBytes(String data, String charset)
    {
		// Returns null instead of compressed bytes whenever StringUtil.isInvalid accepts data.
		if (StringUtil.isInvalid(data))
		{
			return null;
		}
		
		try
		{
	        return compressAsBytes(data.getBytes(charset));
	        
		} catch (UnsupportedEncodingException e)
		{
			throw new SNCClientException(e);
		}
    }

	public static byte[] compressAsBytes(String data)
	{
		if (StringUtil.isInvalid(data))
		{
			return null;
		}
		
		// getBytes() without a charset uses the platform default encoding, so the same text can
		// give different bytes on different devices.
		return compressAsBytes(data.getBytes());
	}
	
	/*
	 * For Stream
	 */
	public static InputStream compressAsStream(byte[] data)
	{
        return new ByteArrayInputStream(compressAsBytes(data));
	}
	
	public static InputStream compressAsStream(String data, String charset)
    {
        return new ByteArrayInputStream(compressAsBytes(data, charset));
    }
	
	/*
	 * Decompress
	 */
	public static InputStream decompressAsBytes(InputStream input)
    {
        try
        {
            // The GZIPInputStream constructor reads the GZIP header at once, so input that is not
            // GZIP fails here and is wrapped. The body is decompressed only as the caller reads,
            // and the caller must close the returned stream.
            return new GZIPInputStream(input);
            
        } catch (IOException e)
        {
        	throw new SNCClientException(e);
            
        }
    }
	
	public static InputStream decompressAsBytes(byte[] data)
    {
		ByteArrayInputStream bais = null;
		
		try
		{
			bais = new ByteArrayInputStream(data);
			
			return new GZIPInputStream(bais);
			
		} catch (IOException e)
		{
			throw new SNCClientException(e);
		
		} finally
		{
			// Closing a ByteArrayInputStream has no effect, so the returned GZIPInputStream stays
			// readable.
			StreamUtil.close(bais);
		}
    }
}
