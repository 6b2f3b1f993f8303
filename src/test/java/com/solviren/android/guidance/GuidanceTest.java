/*
 * Checks the guidance path. GuidanceTask sends a route request to a LocalHttpServer, which answers
 * with the canned ROUTE JSON. GuidanceParser turns that reply into maneuvers, a shape without
 * repeated points, conditions ahead and locations. RouteFollower is then driven along a
 * three-point shape through a minimal Guidance. ROUTE is assembled with the link and node helpers
 * so link ids and shape ranges line up with SHAPE: node 0 uses link 0 over shape points 0 to 2,
 * node 1 uses link 1 over points 3 to 4, and the arrive node has no links.
 */
package com.solviren.android.guidance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solviren.android.LocalHttpServer;
import com.solviren.android.common.guidance.RoadInfo;
import com.solviren.android.common.model.Address;
import com.solviren.android.common.model.CongestionInfo;
import com.solviren.android.common.model.LatLng;
import com.solviren.android.common.model.Maneuver;
import com.solviren.android.common.model.ManeuverType;
import com.solviren.android.common.model.RouteOptions;
import com.solviren.android.common.util.PolylineCompressor;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuidanceTest {

    /**
     * Builds a stop holding only a street and coordinates.
     */
    private static Address address(String street, float lat, float lng) {
        Address address = new Address();
        address.street = street;
        address.geoPoint = new LatLng(lat, lng);
        return address;
    }

    /**
     * One guidance link covering shapeCount points from shapeIndex, with its length and a single
     * road-info index; speed and link type are fixed.
     */
    private static String link(int shapeIndex, int shapeCount, double length, int roadInfo) {
        return "{\"shapeIndex\":" + shapeIndex + ",\"shapeCount\":" + shapeCount + ",\"length\":" + length
                + ",\"speed\":30,\"linkType\":0,\"roadInfoIndices\":[" + roadInfo + "]}";
    }

    /**
     * One guidance node: a maneuver type code, link ids pasted into the JSON array as given (an
     * empty string gives an empty array), and one narrative string.
     */
    private static String node(int maneuverType, String linkIds, String narrative) {
        return "{\"maneuverType\":" + maneuverType + ",\"turnCost\":0,\"linkIds\":[" + linkIds + "],\"infoCollection\":[\"" + narrative + "\"]}";
    }

    /** The route shape holds a repeated point (index 2), which the decoder drops. */
    private static final List<LatLng> SHAPE = Arrays.asList(new LatLng(39.0f, -105.0f), new LatLng(39.001f, -105.0f),
            new LatLng(39.001f, -105.0f), new LatLng(39.002f, -105.0f), new LatLng(39.002f, -104.999f));

    /**
     * The shape is compressed at precision 6 to match the cmp6 shapeFormat option, so decoding
     * yields SHAPE's five points again.
     */
    private static final String ROUTE = "{\"route\":{\"time\":40,\"distance\":0.3,\"RouteLinkCount\":2,\"routeType\":\"fastest\","
            + "\"options\":{\"shapeFormat\":\"cmp6\"},\"shape\":{\"shapePoints\":\"" + PolylineCompressor.compress(SHAPE, 6) + "\"},"
            + "\"boundingBox\":{\"ul\":{\"lat\":39.002,\"lng\":-105.0},\"lr\":{\"lat\":39.0,\"lng\":-104.999}},"
            + "\"locations\":[{\"street\":\"1 A St\",\"latLng\":{\"lat\":39.0,\"lng\":-105.0}},"
            + "{\"street\":\"9 B St\",\"latLng\":{\"lat\":39.002,\"lng\":-104.999}}],"
            + "\"GuidanceNodeCollection\":[" + node(1, "0", "Start out going north on A St") + ","
            + node(7, "1", "Turn right onto B St") + "," + node(24, "", "Arrive at 9 B St") + "],"
            + "\"GuidanceLinkCollection\":[" + link(0, 3, 0.2, 0) + "," + link(3, 2, 0.1, 1) + "],"
            + "\"GuidanceRoadInfoCollection\":[{\"name\":\"A St\",\"sign\":{\"text\":\"\",\"direction\":1,\"type\":1}},"
            + "{\"name\":\"B St\",\"sign\":{\"text\":\"\",\"direction\":2,\"type\":1}}],"
            + "\"ConditionsAhead\":{\"length\":0.3,\"delayFromFreeFlow\":60,\"delayFromExpected\":30,\"timeWithCurrentConditions\":100,"
            + "\"CongestionInfo\":[{\"length\":0.1,\"seconds\":90,\"severity\":2}]}},"
            + "\"info\":{\"statuscode\":0,\"messages\":[]}}";

    @Test
    public void aRouteRequestComesBackAsManeuversAndTheClippedShape() throws Exception {
        LocalHttpServer server = new LocalHttpServer();
        // The server answers with this body; lastRequest keeps the path and query it was asked
        // for.
        server.body = ROUTE;
        List<Address> stops = Arrays.asList(address("1 A St", 39.0f, -105.0f), address("9 B St", 39.002f, -104.999f));
        GuidanceTask task = new GuidanceTask.Builder(stops, new RouteOptions(), server.url(), "KEY").build();

        // networkCall returns the parsed result directly, so the server can be stopped straight
        // after.
        GuidanceResult result = (GuidanceResult) task.networkCall();
        server.stop();

        // The locations go as URL-encoded JSON in the json parameter after the key; the request
        // itself is the failure message, so a mismatch shows what was sent.
        assertTrue(server.lastRequest, server.lastRequest.startsWith("/route?key=KEY&json=%7Blocations%3A%5B%7B%22"));
        assertTrue(result.isValid());
        List<Maneuver> maneuvers = result.maneuvers;
        // Three nodes give two maneuvers: the arrive node, type 24 with no links, yields none.
        assertEquals(2, maneuvers.size());
        assertEquals("Start out going north on A St", maneuvers.get(0).narrative);
        // The first maneuver's distance is link 0's length, 0.2.
        assertEquals(0.2, maneuvers.get(0).distance, 1e-6);
        // Node type code 7 maps to ManeuverType.Right.
        assertEquals(ManeuverType.Right, maneuvers.get(1).maneuverType);
        // The road info comes through link 1's roadInfoIndices entry 1.
        assertEquals("B St", ((RoadInfo) maneuvers.get(1).roadInfos.get(0)).name);
        // the repeated point is gone, and the second turn starts one index earlier
        assertEquals(2, maneuvers.get(1).shapeIndex);
        List<LatLng> clipped = result.getClippedRouteData();
        assertEquals(3, clipped.size());
        assertEquals(39.002f, clipped.get(2).lat, 1e-6);
        assertEquals(12, result.time, 1e-3);
        // Severity is read from the first CongestionInfo entry under ConditionsAhead.
        assertEquals(2, ((CongestionInfo) result.conditionsAhead.getCongestionInfo().get(0)).severity);
        assertEquals("9 B St", ((Address) result.locations.get(1)).street);

        // a field outside its container marks the result as not valid
        GuidanceParser parser = new GuidanceParser();
        parser.parseJSON("{\"route\":{\"name\":\"A St\"},\"info\":{}}");
        // The parser sets error instead of throwing, and isValid then reports false.
        assertTrue(parser.getResult().error);
        assertFalse(parser.getResult().isValid());
    }

    @Test
    public void aFollowerMovesAlongTheShapeAndStopsAtItsEnd() {
        // Three points due north, each 0.001 degree of latitude apart.
        final List<LatLng> shape = Arrays.asList(new LatLng(39.0f, -105.0f), new LatLng(39.001f, -105.0f), new LatLng(39.002f, -105.0f));
        // Only the shape methods carry data; the index and leg answers pin the follower to a
        // single final leg starting at 0.
        RouteFollower follower = new RouteFollower(new Guidance() {
            public int getRouteShapeCount() { return shape.size(); }
            public int getCurrentShapeIndex() { return 0; }
            public List<LatLng> getRouteShape() { return shape; }
            public List<LatLng> getShape() { return shape; }
            public boolean isFinalLeg() { return true; }
            public int getLegShapeIndex(int legIndex) { return 0; }
            public int getCurrentLegIndex() { return 0; }
        });
        // The position lies slightly east of the first segment and snaps onto it, so the longitude
        // becomes -105 and the heading 0, due north.
        follower.setRoutePosition(new LatLng(39.0005f, -104.9999f));
        assertEquals(0, follower.getCurrentShapeIndex());
        assertEquals(-105.0f, follower.getRoutePosition().lng, 1e-6);
        assertEquals(0f, follower.getHeading(), 0.01f);

        // about 111 m per thousandth of a degree: 150 m on from 55 m lands in the second segment
        assertTrue(follower.advanceAlongRoute(150));
        assertEquals(1, follower.getCurrentShapeIndex());
        // 55 + 150 = 205 m, about 94 m past the 111 m corner, giving 39.001 + 94/111 × 0.001 ≈
        // 39.00185.
        assertEquals(39.0018f, follower.getRoutePosition().lat, 1e-4);
        // 500 m overshoots the roughly 17 m left; the call still returns true and the follower
        // reports being past the end.
        assertTrue(follower.advanceAlongRoute(500));
        assertTrue(follower.isPastEnd());
    }
}
