/*
 * Converts between JSON and Java objects. Gson binds whole documents to typed objects, while
 * org.json parses text into a JSONObject whose fields are read with getString, getInt and getLong.
 * Each call builds a new Gson. Failures are wrapped as JSONSerializeException in the Gson
 * overloads and as SNCClientException in the org.json ones, and both are unchecked.
 */
package sg.com.velnelio.mystorage.android.cloud.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.cloud.webapi.exception.JSONSerializeException;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;

public class JSONUtil 
{
	/**
	 * Passing a Type keeps generic details, such as a list's element type, that obj.getClass()
	 * would lose.
	 */
	public static String serialize(Object obj, Type type)
	{
		Gson gson = new Gson();
		
		return gson.toJson(obj, type);
	}
	
	public static <T> T deSerialize(InputStream input, Class<T> type)
	{
		Gson gson = new Gson();
		
		// The reader decodes the stream with the platform default charset.
		InputStreamReader reader = new InputStreamReader(input);

		// Any exception from reading or parsing is wrapped, and input is closed in every case, so
		// callers must not reuse it.
		try
		{
			return gson.fromJson(reader, type);
			
		} catch (Exception e)
		{
			throw new JSONSerializeException(e);
			
		} finally
		{
			StreamUtil.close(input);
		}
	}
	
	public static <T> T deSerialize(String input, Class<T> type)
	{
		Gson gson = new Gson();
		
		// Only JsonSyntaxException is wrapped here; other exceptions from Gson pass through
		// unchanged.
		try
		{
			return gson.fromJson(input, type);
			
		} catch (JsonSyntaxException e)
		{
			throw new JSONSerializeException(e);
		}
	}
	
	/**
	 * The Type overload is for generic targets such as a TypeToken's type; it reads and closes the
	 * stream the same way as the Class overload.
	 */
	public static <T> T deSerialize(InputStream input, Type type)
	{
		Gson gson = new Gson();
		
		InputStreamReader reader = new InputStreamReader(input);
		
		try
		{
			return gson.fromJson(reader, type);
			
		} catch (Exception e)
		{
			throw new JSONSerializeException(e);
			
		} finally
		{
			StreamUtil.close(input);
		}
	}
	
	public static <T> T deSerialize(String input, Type type)
	{
		Gson gson = new Gson();
		
		try
		{
			return gson.fromJson(input, type);
			
		} catch (JsonSyntaxException e)
		{
			throw new JSONSerializeException(e);
		}
	}
	
	public static JSONObject deSerialize(String source)
	{
		JSONObject jsonObject;
		
		try
		{
			jsonObject = new JSONObject(source);
			
		} catch (JSONException e)
		{
			throw new SNCClientException("Failed to deserialize json string", e);
		}
		
		return jsonObject;
	}
	
	/**
	 * get string
	 */
	public static String getString(JSONObject jsonObject, String key)
	{
		// A null object gives "" instead of an exception, but a missing key still throws
		// SNCClientException.
		if (jsonObject == null)
		{
			return "";
		}
		
		String value;
		
		try
		{
			value = jsonObject.getString(key);
			
		} catch (JSONException e)
		{
			throw new SNCClientException("Failed to get json value by key " + key, e);
		}
		
		return value;
	}
	
	public static int getInt(JSONObject jsonObject, String key)
	{
		// A null object yields 0, which cannot be told apart from a stored 0.
		if (jsonObject == null)
		{
			return 0;
		}
		
		int value;
		
		try
		{
			value = jsonObject.getInt(key);
			
		} catch (JSONException e)
		{
			throw new SNCClientException("Failed to get json value by key " + key, e);
		}
		
		return value;
	}
	
	public static long getLong(JSONObject jsonObject, String key)
	{
		if (jsonObject == null)
		{
			return 0l;
		}
		
		long value;
		
		try
		{
			value = jsonObject.getLong(key);
			
		} catch (JSONException e)
		{
			throw new SNCClientException("Failed to get json value by key " + key, e);
		}
		
		return value;
	}
}
