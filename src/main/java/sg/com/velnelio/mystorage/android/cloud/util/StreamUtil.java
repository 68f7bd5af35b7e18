/*
 * Reads, saves and copies streams through a 4096-byte buffer and closes streams quietly. Each read
 * or copy method closes the streams it is given when it ends, on success or error, so callers must
 * not use them afterwards. The close overloads accept null and ignore IOException.
 */
package sg.com.velnelio.mystorage.android.cloud.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

/**
 * IO and stream helpers.
 */
public class StreamUtil 
{
	public static final int BYTE_BUFFER_SIZE = 4096;
	
	public static String streamToString(InputStream input) throws IOException
	{
		try 
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
		    byte[] buffer = new byte[BYTE_BUFFER_SIZE];
		    
		    int count;
		    
		    while ((count = input.read(buffer)) != -1) 
		    {
		        baos.write(buffer, 0, count);
		    }
		    
		    // Decodes the bytes with the platform default charset.
		    return new String(baos.toByteArray());
		    
		} finally
		{
			close(input);
		}
	}
	
	public static void saveStream(InputStream input, File file) throws IOException
	{
		// Missing parent directories are created first. The result of mkdirs is ignored, so if the
		// directories are still absent, FileOutputStream throws.
		if(!file.getParentFile().exists())
		{
			file.getParentFile().mkdirs();
		}
		
		BufferedOutputStream bufOut = null;
		
		try
		{
			byte[] buffer = new byte[BYTE_BUFFER_SIZE];
			
			bufOut = new BufferedOutputStream(new FileOutputStream(file));
			
			int count;
			
			while ((count = input.read(buffer)) != -1) 
			{
				bufOut.write(buffer, 0, count);
			}
			
		} finally 
		{
			close(input);
			// Closing bufOut flushes its buffer to the file, so the last bytes reach the file only
			// here.
			close(bufOut);
		}
	}
	
	public static int copy(InputStream input, OutputStream output) throws IOException
	{
		try
		{
			byte[] buffer = new byte[BYTE_BUFFER_SIZE];
			
			int count = 0;
			int length = 0;
			
			while ((length = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, length);
				
				count += length;
			}
			
			// flush pushes out any buffered bytes before output is closed in finally.
			output.flush();
			
			return count;
			
		} finally
		{
			close(input);
			close(output);
		}
	}
	
	public static void close(InputStream input)
	{
		if (input != null)
		{
			try
			{
				input.close();
				
			} catch (IOException e)
			{
			}
		}
	}
	
	public static void close(OutputStream output)
	{
		if (output != null)
		{
			try 
			{
				output.close();
				
			} catch (IOException e)
			{
			}
		}
	}

	public static void close(Reader reader) 
	{
		if (reader != null)
		{
			try
			{
				reader.close();
				
			} catch (IOException e)
			{
			}
		}
	}
}
