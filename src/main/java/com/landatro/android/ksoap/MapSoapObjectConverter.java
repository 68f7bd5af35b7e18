/*
 * Converter from Map to SoapObject, registered under a name built from class names; its doConvert
 * returns null.
 */
package com.landatro.android.ksoap;

import com.landatro.javase.util.convert.AbstractConverter;

import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MapSoapObjectConverter extends AbstractConverter<Map, SoapObject> {
    public String getType() {
        // "Map" plus "SoapObject" gives "MapSoapObject".
        return Map.class.getSimpleName()+SoapObject.class.getSimpleName();
    }

    @Override
    protected SoapObject doConvert(Map map, SoapObject targetObject) {
        return null;
    }
}
