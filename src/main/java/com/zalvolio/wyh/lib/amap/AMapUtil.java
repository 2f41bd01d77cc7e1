/*
 * Computes the great-circle distance in meters between two points given in degrees. It turns each
 * point into a unit vector and converts the straight chord between them into an arc.
 */
package com.zalvolio.wyh.lib.amap;

public class AMapUtil {

    public static double calculateLineDistance(double startLat, double startLon, double endLat, double endLon) {
        // A zero or negative start longitude, end latitude or end longitude returns 0 with no
        // computing; the start latitude is not checked.
        if (startLon <= 0 || endLat <= 0 || endLon <= 0) {
            return 0;
        }
        // Multiplying by this factor turns degrees into radians.
        double radStartLon = startLon * 0.01745329251994329;
        double radStartLat = startLat * 0.01745329251994329;
        double radEndLon = endLon * 0.01745329251994329;
        double radEndLat = 0.01745329251994329 * endLat;
        double sinStartLon = Math.sin(radStartLon);
        double sinStartLat = Math.sin(radStartLat);
        double cosStartLon = Math.cos(radStartLon);
        double cosStartLat = Math.cos(radStartLat);
        double sinEndLon = Math.sin(radEndLon);
        double sinEndLat = Math.sin(radEndLat);
        double cosEndLon = Math.cos(radEndLon);
        double cosEndLat = Math.cos(radEndLat);
        double[] start = new double[3];
        double[] end = new double[3];
        // Each point becomes (cos lon·cos lat, cos lat·sin lon, sin lat). Two identical points
        // give a chord of 0, and so a distance of 0.
        start[0] = cosStartLon * cosStartLat;
        start[1] = cosStartLat * sinStartLon;
        start[2] = sinStartLat;
        end[0] = cosEndLon * cosEndLat;
        end[1] = cosEndLat * sinEndLon;
        end[2] = sinEndLat;

        // Chord length on the unit sphere converted to the arc length in meters
        return Math.asin(Math.sqrt((start[0] - end[0]) * (start[0] - end[0]) + (start[1] - end[1]) * (start[1] - end[1]) + (start[2] - end[2]) * (start[2] - end[2])) / 2.0D) * 1.27420015798544E7D;
    }
}
