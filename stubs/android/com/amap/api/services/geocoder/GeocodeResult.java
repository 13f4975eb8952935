/** Stand-in for the AMap search SDK (com.amap.api.services.geocoder): result of an address-to-point search (not asked for by the app). */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
