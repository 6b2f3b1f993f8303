/*
 * Stand-in for the commute backend's routing (not part of the app): a drive over a street grid
 * from an origin point to a destination place, north or south on the origin's road, then east or
 * west on the destination's road, with a traffic level from 0 (free flow) to 2 (stop and go).
 * It yields the "guidance" object in the form guidance/GuidanceParser and GuidanceResult read:
 * - the shape as a cmp6 encoded polyline (the encoding of common/util/PolylineCompressor);
 * - node i pairs with link i; a start node, one turn node a leg after the first, an Arrive node
 *   on a zero-length last link, then an end node without links (GuidanceResult.collapse keeps
 *   the last node out of the maneuvers, so Arrive is the last maneuver, as createManeuvers
 *   expects);
 * - every maneuver node has a narrative and list text, every link road info, every road info
 *   a sign; lengths in miles and speeds in miles an hour;
 * - ConditionsAhead with CongestionInfo runs along the route, and info last.
 */
package com.solviren.stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class CommuteRoute {

    /** Most degrees between two shape points, about a third of a mile. */
    private static final double STEP_DEGREES = 0.005;
    /** A leg shorter than this many degrees (about 10 m) is left out. */
    private static final double MIN_LEG_DEGREES = 0.0001;
    /** Travel time factor per congestion severity 0, 1, 2. */
    private static final double[] SLOWDOWN = {1.0, 1.6, 2.8};
    private static final int NORTH = 1, SOUTH = 4, WEST = 7, EAST = 8;
    private static final int MANEUVER_NONE = 0, MANEUVER_LEFT = 4, MANEUVER_RIGHT = 7, MANEUVER_ARRIVE = 24;
    private static final String[] HEADING_WORD = {"", "north", "", "", "south", "", "", "west", "east"};

    final JsonObject guidance = new JsonObject();
    double miles;
    /** Seconds with the current conditions and the turn costs. */
    int seconds;
    int delaySeconds;
    int worstSeverity;
    final List<String> roads = new ArrayList<>();

    /**
     * @param originPlace names the origin's road and address
     * @param destinationLabel the destination's place key, e.g. "work"
     */
    CommuteRoute(double originLat, double originLng, Gazetteer.Place originPlace,
                 Gazetteer.Place destination, String destinationLabel, int trafficLevel) {
        List<double[]> corners = new ArrayList<>();
        List<Boolean> northSouth = new ArrayList<>();
        corners.add(new double[]{originLat, originLng});
        // Every route here is at most two straight legs whatever streets lie between, where a
        // routing service follows the road network.
        if (Math.abs(destination.lat - originLat) >= MIN_LEG_DEGREES) {
            corners.add(new double[]{destination.lat, originLng});
            northSouth.add(true);
        }
        if (Math.abs(destination.lng - originLng) >= MIN_LEG_DEGREES || corners.size() == 1) {
            corners.add(new double[]{destination.lat, destination.lng});
            northSouth.add(false);
        } else {
            corners.set(corners.size() - 1, new double[]{destination.lat, destination.lng});
        }
        int legs = northSouth.size();

        // shape points, every leg split into steps; leg k starts at legStart[k]
        List<double[]> shape = new ArrayList<>();
        int[] legStart = new int[legs + 1];
        double[] legMiles = new double[legs];
        for (int k = 0; k < legs; k++) {
            double[] a = corners.get(k);
            double[] b = corners.get(k + 1);
            legStart[k] = shape.size();
            int steps = (int) Math.max(1, Math.ceil(Math.max(Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1])) / STEP_DEGREES));
            for (int i = 0; i < steps; i++) {
                shape.add(new double[]{round(a[0] + (b[0] - a[0]) * i / steps, 6), round(a[1] + (b[1] - a[1]) * i / steps, 6)});
            }
        }
        shape.add(corners.get(legs));
        int last = shape.size() - 1;
        legStart[legs] = last;
        int longest = 0;
        for (int k = 0; k < legs; k++) {
            for (int i = legStart[k]; i < legStart[k + 1]; i++) {
                legMiles[k] += Gazetteer.miles(shape.get(i)[0], shape.get(i)[1], shape.get(i + 1)[0], shape.get(i + 1)[1]);
            }
            longest = legMiles[k] > legMiles[longest] ? k : longest;
        }

        JsonArray nodes = new JsonArray();
        JsonArray links = new JsonArray();
        JsonArray roadInfos = new JsonArray();
        JsonArray congestion = new JsonArray();
        double freeSeconds = 0;
        int turnSeconds = 0;
        int previousHeading = 0;
        int[] speeds = new int[legs];
        int runSeverity = -1;
        double runLength = 0;
        double runTime = 0;
        for (int k = 0; k < legs; k++) {
            double[] a = corners.get(k);
            double[] b = corners.get(k + 1);
            int heading = northSouth.get(k) ? (b[0] > a[0] ? NORTH : SOUTH) : (b[1] > a[1] ? EAST : WEST);
            String road = northSouth.get(k) ? originPlace.roadName() : destination.roadName();
            // Speed here comes only from the leg's length, where a routing service uses each
            // road's own speed.
            int speed = legMiles[k] < 2 ? 25 : legMiles[k] < 6 ? 35 : 45;
            speeds[k] = speed;
            freeSeconds += legMiles[k] / speed * 3600;

            String narrative;
            String listText;
            int maneuver;
            int turnCost = 0;
            if (k == 0) {
                maneuver = MANEUVER_NONE;
                narrative = "Start out going " + HEADING_WORD[heading] + " on " + road + ".";
                listText = "Go " + HEADING_WORD[heading] + " on " + road;
            } else {
                boolean right = (previousHeading == NORTH && heading == EAST) || (previousHeading == EAST && heading == SOUTH)
                        || (previousHeading == SOUTH && heading == WEST) || (previousHeading == WEST && heading == NORTH);
                maneuver = right ? MANEUVER_RIGHT : MANEUVER_LEFT;
                turnCost = right ? 10 : 20;
                String side = right ? "right" : "left";
                boolean sameRoad = road.equals(roads.get(roads.size() - 1));
                narrative = "Turn " + side + (sameRoad ? " to stay on " : " onto ") + road + ".";
                listText = (right ? "Right" : "Left") + (sameRoad ? " to stay on " : " onto ") + road;
            }
            turnSeconds += turnCost;
            previousHeading = heading;
            if (!roads.contains(road)) {
                roads.add(road);
            }
            nodes.add(node(maneuver, turnCost, k, narrative, listText));
            links.add(link(legStart[k], legStart[k + 1] - legStart[k], legMiles[k], speed, k, k));
            roadInfos.add(roadInfo(road, heading));

            // congestion: the longest leg's middle third at the traffic level, the rest one lighter
            int lighter = Math.max(trafficLevel - 1, 0);
            // Severities here come only from the traffic level passed in, the same pattern on
            // every call, not from observed traffic.
            int[] severities = k == longest ? new int[]{lighter, trafficLevel, lighter} : new int[]{lighter};
            for (int severity : severities) {
                double length = legMiles[k] / severities.length;
                double time = length / speed * 3600 * SLOWDOWN[severity];
                delaySeconds += (int) Math.round(time - length / speed * 3600);
                worstSeverity = Math.max(worstSeverity, severity);
                if (severity != runSeverity && runSeverity >= 0) {
                    congestion.add(congestionInfo(runLength, runTime, runSeverity));
                    runLength = 0;
                    runTime = 0;
                }
                runSeverity = severity;
                runLength += length;
                runTime += time;
            }
        }
        congestion.add(congestionInfo(runLength, runTime, runSeverity));
        String arrival = "Arrive at " + destinationLabel;
        nodes.add(node(MANEUVER_ARRIVE, 0, legs, arrival + ": " + destination.addressLine() + ".", arrival));
        links.add(link(last, 1, 0, speeds[legs - 1], legs, legs - 1));
        JsonObject endNode = new JsonObject();
        endNode.addProperty("nodeType", 0);
        endNode.add("linkIds", new JsonArray());
        nodes.add(endNode);

        for (double legLength : legMiles) {
            miles += legLength;
        }
        seconds = (int) Math.round(freeSeconds) + delaySeconds + turnSeconds;

        JsonObject route = new JsonObject();
        route.addProperty("time", seconds);
        route.addProperty("distance", round(miles, 3));
        route.addProperty("RouteLinkCount", links.size());
        route.addProperty("routeType", "fastest");
        JsonObject options = new JsonObject();
        options.addProperty("shapeFormat", "cmp6");
        route.add("options", options);
        JsonObject shapeObject = new JsonObject();
        shapeObject.addProperty("shapePoints", encode(shape, 6));
        route.add("shape", shapeObject);
        route.add("boundingBox", boundingBox(shape));
        JsonArray locations = new JsonArray();
        locations.add(location(originPlace, originLat, originLng));
        locations.add(location(destination, destination.lat, destination.lng));
        route.add("locations", locations);
        route.add("GuidanceNodeCollection", nodes);
        route.add("GuidanceLinkCollection", links);
        route.add("GuidanceRoadInfoCollection", roadInfos);
        JsonObject conditions = new JsonObject();
        conditions.addProperty("length", round(miles, 3));
        conditions.addProperty("delayFromFreeFlow", delaySeconds);
        conditions.addProperty("delayFromExpected", 0);
        conditions.addProperty("timeWithCurrentConditions", seconds);
        conditions.add("CongestionInfo", congestion);
        route.add("ConditionsAhead", conditions);
        guidance.add("route", route);
        JsonObject info = new JsonObject();
        info.addProperty("statuscode", 0);
        info.add("messages", new JsonArray());
        guidance.add("info", info);
    }

    private static JsonObject node(int maneuverType, int turnCost, int linkId, String narrative, String listText) {
        JsonObject node = new JsonObject();
        node.addProperty("maneuverType", maneuverType);
        node.addProperty("turnCost", turnCost);
        node.addProperty("nodeType", 0);
        JsonArray linkIds = new JsonArray();
        linkIds.add(linkId);
        node.add("linkIds", linkIds);
        JsonArray infoCollection = new JsonArray();
        infoCollection.add(narrative);
        infoCollection.add(listText);
        node.add("infoCollection", infoCollection);
        return node;
    }

    private static JsonObject link(int shapeIndex, int shapeCount, double length, int speed, int index, int roadInfo) {
        JsonObject link = new JsonObject();
        link.addProperty("shapeIndex", shapeIndex);
        link.addProperty("shapeCount", shapeCount);
        link.addProperty("length", round(length, 3));
        link.addProperty("speed", speed);
        link.addProperty("refNode", index);
        link.addProperty("endNode", index + 1);
        link.addProperty("gefID", 100000L + index);
        link.addProperty("exitIndex", 0);
        link.addProperty("exitCount", 0);
        link.addProperty("attributes", 0);
        link.addProperty("linkType", 0);
        JsonArray roadInfoIndices = new JsonArray();
        roadInfoIndices.add(roadInfo);
        link.add("roadInfoIndices", roadInfoIndices);
        return link;
    }

    private static JsonObject roadInfo(String road, int heading) {
        JsonObject roadInfo = new JsonObject();
        roadInfo.addProperty("name", road);
        roadInfo.addProperty("stdName", road);
        JsonObject sign = new JsonObject();
        sign.addProperty("text", "");
        sign.addProperty("direction", heading);
        sign.addProperty("type", 0);
        sign.addProperty("extraText", "");
        roadInfo.add("sign", sign);
        return roadInfo;
    }

    private static JsonObject congestionInfo(double length, double time, int severity) {
        JsonObject info = new JsonObject();
        info.addProperty("length", round(length, 3));
        info.addProperty("seconds", (int) Math.round(time));
        info.addProperty("severity", severity);
        return info;
    }

    private static JsonObject location(Gazetteer.Place place, double lat, double lng) {
        JsonObject location = new JsonObject();
        location.addProperty("street", place.street);
        location.addProperty("adminArea5", place.city);
        location.addProperty("adminArea3", place.region);
        location.addProperty("postalCode", place.postalCode);
        location.addProperty("adminArea1", place.country);
        location.add("latLng", latLng(lat, lng));
        return location;
    }

    private static JsonObject boundingBox(List<double[]> shape) {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (double[] p : shape) {
            minLat = Math.min(minLat, p[0]);
            maxLat = Math.max(maxLat, p[0]);
            minLng = Math.min(minLng, p[1]);
            maxLng = Math.max(maxLng, p[1]);
        }
        JsonObject box = new JsonObject();
        box.add("ul", latLng(maxLat, minLng));
        box.add("lr", latLng(minLat, maxLng));
        return box;
    }

    private static JsonObject latLng(double lat, double lng) {
        JsonObject latLng = new JsonObject();
        latLng.addProperty("lat", round(lat, 6));
        latLng.addProperty("lng", round(lng, 6));
        return latLng;
    }

    private static double round(double value, int decimals) {
        double factor = Math.pow(10, decimals);
        return Math.round(value * factor) / factor;
    }

    /**
     * Encoded polyline: per point the latitude then the longitude, each as the difference from the
     * previous point in units of 10^-precision degrees, zig-zag signed, in 5-bit chunks + 63.
     */
    static String encode(List<double[]> points, int precision) {
        double factor = Math.pow(10, precision);
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * factor);
            long lng = Math.round(p[1] * factor);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long value, StringBuilder sb) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
