package com.landatro.javase.util.convert;

/**
 * Converts a source object of type S into a target of type T; getType names the conversion.
 */
public abstract class AbstractConverter<S, T> {
    public abstract String getType();

    protected abstract T doConvert(S source, T target);
}
