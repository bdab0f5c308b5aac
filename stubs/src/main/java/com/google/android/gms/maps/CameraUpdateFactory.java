// Stand-in for Google Play services' maps (CameraUpdateFactory): the real library only runs beside
// Google Play services on a device, which these machines lack.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }

    /**
     * Centres on the bounds and picks the largest zoom at which they fit in a width x height pixel
     * view less the padding on each side (Web Mercator with 256-pixel tiles). GoogleMap clamps the
     * zoom to [MIN_ZOOM, MAX_ZOOM].
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360.0;
        double lngFraction = lngSpan / 360.0;
        double latFraction = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = lngFraction > 0 ? log2(w / 256.0 / lngFraction) : Double.POSITIVE_INFINITY;
        double zoomY = latFraction > 0 ? log2(h / 256.0 / latFraction) : Double.POSITIVE_INFINITY;
        double zoom = Math.min(zoomX, zoomY);
        if (Double.isInfinite(zoom)) zoom = GoogleMap.MAX_ZOOM;
        return new CameraUpdate(new CameraPosition(bounds.getCenter(), (float) zoom));
    }

    private static double mercator(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
