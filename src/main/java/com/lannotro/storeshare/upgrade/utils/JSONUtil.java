package com.lannotro.storeshare.upgrade.utils;

import com.lannotro.storeshare.upgrade.exception.JSONSerializeException;
import com.lannotro.storeshare.upgrade.exception.SNCClientException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.cloud.util.StreamUtil;

/**
 * @ClassName: JSONUtil
 * @Description: JSON utility class
 * 
 */
public class JSONUtil {

	/**
	 * serialize
	 * 
	 * @param obj
	 * @param type
	 * @return string
	 */
	public static String serialize(Object obj, Type type) {
		Gson gson = new Gson();
		return gson.toJson(obj, type);
	}

	/**
	 * deSerialize, closes the stream afterwards
	 * 
	 * @param is
	 * @param clazzType
	 * @return
	 */
	public static <T> T deSerialize(InputStream is, Class<T> clazzType) {
		Gson gson = new Gson();
		Reader reader = new InputStreamReader(is);
		try {
			return gson.fromJson(reader, clazzType);
		} catch (Exception e) {
			throw new JSONSerializeException(e);
		} finally {
			StreamUtil.close(is);
		}
	}

	/**
	 * @param <T>
	 * @param string
	 * @param clazzType
	 */
	public static <T> T deSerialize(String string, Class<T> clazzType) {
		Gson gson = new Gson();
		try {
			return gson.fromJson(string, clazzType);
		} catch (JsonSyntaxException e) {
			throw new JSONSerializeException(e);
		}
	}

	/**
	 * @param is
	 * @param clazzType
	 */
	public static <T> T deSerialize(InputStream is, Type clazzType) {
		Gson gson = new Gson();
		Reader reader = new InputStreamReader(is);
		try {
			return gson.fromJson(reader, clazzType);
		} catch (Exception e) {
			throw new JSONSerializeException(e);
		} finally {
			StreamUtil.close(is);
		}
	}

	/**
	 * @param string
	 * @param clazzType
	 */
	public static <T> T deSerialize(String string, Type clazzType) {
		Gson gson = new Gson();
		try {
			return gson.fromJson(string, clazzType);
		} catch (JsonSyntaxException e) {
			throw new JSONSerializeException(e);
		}
	}

	/**
	 * Convert json string to JSONObject
	 * 
	 * @param string
	 * @return
	 */
	public static JSONObject deSerialize(String string) {
		try {
			return new JSONObject(string);
		} catch (JSONException e) {
			throw new SNCClientException(
					"Failed to deserialize json string", e);
		}
	}

	/**
	 * Get value from json object
	 * 
	 * @param jsonObject
	 * @param key
	 * @return
	 */
	public static String getString(JSONObject jsonObject, String key) {
		try {
			return jsonObject == null ? "" : jsonObject.getString(key);
		} catch (JSONException e) {
			throw new SNCClientException(
					"Failed to get json value by key " + key, e);
		}
	}

	/**
	 * Get value from json object
	 * 
	 * @param jsonObject
	 * @param key
	 * @return
	 */
	public static int getInt(JSONObject jsonObject, String key) {
		try {
			return jsonObject == null ? 0 : jsonObject.getInt(key);
		} catch (JSONException e) {
			throw new SNCClientException(
					"Failed to get json value by key " + key, e);
		}
	}

	/**
	 * Get value from json object
	 * 
	 * @param jsonObject
	 * @param key
	 * @return
	 */
	public static long getLong(JSONObject jsonObject, String key) {
		try {
			return jsonObject == null ? 0 : jsonObject.getLong(key);
		} catch (JSONException e) {
			throw new SNCClientException(
					"Failed to get json value by key " + key, e);
		}
	}
}
