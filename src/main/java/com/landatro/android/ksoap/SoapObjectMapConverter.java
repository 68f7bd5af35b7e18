/*
 * Converter from SoapObject to Map under the fixed type name "soapobj-map"; its doConvert returns
 * null for any input.
 */
package com.landatro.android.ksoap;

import com.landatro.javase.util.convert.AbstractConverter;

import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class SoapObjectMapConverter extends AbstractConverter<SoapObject, Map> {
    @Override
    protected Map doConvert(SoapObject soapObject, Map targetObj) {
        return null;
    }

    public String getType() {
        return "soapobj-map";
    }
}
