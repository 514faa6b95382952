package com.qihoo.sdk.report.objects;

/**
 * Latitude and longitude as text; empty when unknown.
 */
public class LocationInfo {
    public String latitude = "";
    public String longitude = "";
}
