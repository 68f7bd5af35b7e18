/*
 * Plain String-to-String map of request header names to values.
 */
package com.lannotro.storeshare.upgrade.http;

import java.util.HashMap;

public class HttpHeaders extends HashMap<String, String> {
}
