/*
 * Loads a classpath properties file once per file name and serves its values as strings or ints.
 * getResourceProperty keeps the instances in a static map that is created on first use and guarded
 * by the class lock, so later calls for the same name return the cached instance. A missing key
 * gives "" and an unparsable int gives 0, rather than an exception.
 */
package sg.com.velnelio.mystorage.android.cloud.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Reads a property file from the classpath; one cached instance per file name.
 */
public class ResourceProperty 
{
	private static Map<String, ResourceProperty> mResourceProperties;
	
	private ResourceBundle mResourceBundle;
	
	/**
	 * Private, so instances come only from getResourceProperty. A read failure is rethrown as
	 * RuntimeException, and the stream is closed either way.
	 */
	private ResourceProperty(String propertyFileName)
	{
		if (mResourceBundle == null) 
		{ 
			InputStream inputStream = getClass().getClassLoader().getResourceAsStream(propertyFileName); 
			
			try
			{
				mResourceBundle = new PropertyResourceBundle(inputStream);
				
			} catch (IOException e)
			{
				throw new RuntimeException(e);
			} finally
			{
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
					} catch (IOException e)
					{
					}
				}
			}
		}
	}
	
	public static ResourceProperty getResourceProperty(String propertyFileName)
	{
		synchronized (ResourceProperty.class)
		{
			// The whole lookup runs under the class lock. The inner block takes the same lock
			// again, which Java's reentrant monitors allow, and rechecks before creating an
			// instance.
			if (null == mResourceProperties || !mResourceProperties.containsKey(propertyFileName))
			{
				synchronized (ResourceProperty.class)
				{
					if (null == mResourceProperties)
					{
						mResourceProperties = new HashMap<String, ResourceProperty>();
					}
					
					if (!mResourceProperties.containsKey(propertyFileName))
					{
						ResourceProperty resourceProperty = new ResourceProperty(propertyFileName);
						
						mResourceProperties.put(propertyFileName, resourceProperty);
					}
				}
			}
			
			return mResourceProperties.get(propertyFileName);
		}
	} 
	
	public String getStringProperty(String key)
	{
		try
		{
			// getString throws for a missing key, and any such exception becomes "".
			return mResourceBundle.getString(key);
			
		} catch (Exception e) 
		{ 
			return "";
		} 
	} 
	
	public int getIntProperty(String key)
	{
		String value = getStringProperty(key);
		int ret = 0;
		
		try
		{
			// For example, a missing key gives "", which throws NumberFormatException, so the
			// result is 0; "42" gives 42.
			ret = Integer.parseInt(value);
			return ret;
		} catch (NumberFormatException e)
		{
			return ret;
		}
	} 

}
