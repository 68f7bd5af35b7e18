/*
 * Names three character sets as strings, for APIs taking charset names.
 */
package com.lannotro.storeshare.upgrade.constants;

public interface CharsetConstants {

    String UTF_8 = "UTF-8";

    String UTF_16 = "UTF-16";

    String ISO_8859_1 = "ISO-8859-1";
}
