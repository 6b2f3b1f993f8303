/*
 * Stand-in data (not part of the app): the places that the local reverse-geocode, search-ahead and
 * commute servers know, read from stubs/data/gazetteer.txt, with nearest-place and type-ahead
 * look-ups over them.
 */
package com.solviren.stubs.servers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class Gazetteer {

    /** The radius that the app's LatLng.arcDistance uses, so lengths agree with its map. */
    static final double EARTH_RADIUS_MILES = 3963.205;

    static final class Place {
        final String id;
        final String kind;
        final String name;
        final String street;
        final String city;
        final String region;
        final String postalCode;
        final String country;
        final double lat;
        final double lng;

        Place(String id, String kind, String name, String street, String city, String region,
              String postalCode, String country, double lat, double lng) {
            this.id = id;
            this.kind = kind;
            this.name = name;
            this.street = street;
            this.city = city;
            this.region = region;
            this.postalCode = postalCode;
            this.country = country;
            this.lat = lat;
            this.lng = lng;
        }

        /** "street, city, region postalCode", leaving out the empty parts. */
        String addressLine() {
            StringBuilder sb = new StringBuilder(street);
            for (String part : new String[]{city, region}) {
                if (!part.isEmpty()) {
                    sb.append(sb.length() > 0 ? ", " : "").append(part);
                }
            }
            if (!postalCode.isEmpty()) {
                sb.append(sb.length() > 0 ? " " : "").append(postalCode);
            }
            return sb.toString();
        }

        /** The street without its house number: "1701 Wynkoop St" gives "Wynkoop St". */
        String roadName() {
            String road = street.replaceFirst("^\\d+[A-Za-z]?\\s+", "");
            return road.isEmpty() ? "local roads" : road;
        }
    }

    final List<Place> places = new ArrayList<>();

    Gazetteer() throws IOException {
        for (String line : Files.readAllLines(Http.dataFile("gazetteer.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            places.add(new Place(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7],
                    Double.parseDouble(f[8]), Double.parseDouble(f[9])));
        }
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    Place nearest(double lat, double lng) {
        return places.stream().min(byDistanceFrom(lat, lng)).orElse(null);
    }

    private static Comparator<Place> byDistanceFrom(double lat, double lng) {
        return Comparator.comparingDouble(p -> miles(lat, lng, p.lat, p.lng));
    }

    /**
     * Type-ahead: every word of the query must begin a word of the place's name or address (case
     * aside). Only places of the given kinds (all when null), nearest to near first when it is
     * given, else in file order; at most limit of them.
     */
    List<Place> search(String query, Set<String> kinds, double[] near, int limit) {
        String[] words = query.toLowerCase(Locale.US).trim().split("[\\s,]+");
        List<Place> found = new ArrayList<>();
        if (query.isBlank()) {
            return found;
        }
        for (Place p : places) {
            if (kinds != null && !kinds.contains(p.kind)) {
                continue;
            }
            String text = " " + (p.name + " " + p.addressLine()).toLowerCase(Locale.US).replace(",", " ");
            boolean all = true;
            for (String w : words) {
                all &= text.contains(" " + w);
            }
            if (all) {
                found.add(p);
            }
        }
        if (near != null) {
            found.sort(byDistanceFrom(near[0], near[1]));
        }
        return found.subList(0, Math.min(Math.max(limit, 0), found.size()));
    }
}
