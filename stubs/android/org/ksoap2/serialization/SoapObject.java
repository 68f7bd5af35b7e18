/*
 * Stand-in for kSOAP2's SoapObject (org.ksoap2.serialization), which no registry serves. The app
 * names it only as a type (the com.landatro.android.ksoap converters, which nothing calls), so it
 * has no members.
 */
package org.ksoap2.serialization;

public class SoapObject {
}
