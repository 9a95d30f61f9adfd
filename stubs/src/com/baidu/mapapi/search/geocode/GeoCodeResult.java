/*
 * Stand-in for com.baidu.mapapi.search.geocode.GeoCodeResult (Baidu search SDK): the answer to a
 * forward geocoding request, which this app never makes (its listener leaves it unread).
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
