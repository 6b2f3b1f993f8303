/*
 * Stand-in for the map provider's vector tile and map style servers (not part of the app).
 * GET /vmap/{z}/{x}/{y}.pbf and /vsathyb/{z}/{x}/{y}.pbf (the maplayer URL patterns of
 * res/raw/mapconfig_default; x is the column from the west, y the row from the north) answer the
 * tile built from stubs/data/map.txt (roads, water and park areas, place labels) and the
 * gazetteer's poi and airport places (as poi labels): one Geo.layer_collection holding one
 * feature-collection layer, each feature clipped to the tile and coded as src/main/proto/geo.proto
 * says (tile-local units from the north-west corner, x east, y north, delta-coded; areas as their
 * outline and a triangle fan, which holds because the data's outlines are convex). The satellite
 * hybrid layer gets the same vector tiles. A tile with no feature is an empty layer; a bad path is
 * answered 404.
 * GET /styles/{name} answers the file of src/main/res/raw or drawable-nodpi whose name, last
 * extension aside, is the name's ("style" is raw/style.json, "water.png" drawable-nodpi/water.png),
 * as the style URL pattern asks for the style and the textures and fonts it lists; else 404.
 */
package com.solviren.stubs.servers;

import com.solviren.android.mapquest3d.Geo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TileServer {

    static final int PORT = 8705;

    private static final double RADIUS_M = 6378137.0;
    private static final double HALF_WORLD_M = Math.PI * RADIUS_M;
    private static final Pattern TILE = Pattern.compile("/(vmap|vsathyb)/(\\d+)/(\\d+)/(\\d+)\\.pbf");

    /** One feature of the map data: its kind (line, area, label), class, name and points (x, y in metres). */
    private static final class Feature {
        final String kind;
        final String cls;
        final String name;
        final double[][] points;

        Feature(String kind, String cls, String name, double[][] points) {
            this.kind = kind;
            this.cls = cls;
            this.name = name;
            this.points = points;
        }
    }

    private final List<Feature> features = new ArrayList<>();

    private TileServer(Gazetteer gazetteer) throws IOException {
        for (String line : Files.readAllLines(Http.dataFile("map.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            String[] latLngs = f[3].trim().split("\\s+");
            double[][] points = new double[latLngs.length][];
            for (int i = 0; i < latLngs.length; i++) {
                double[] latLng = Http.latLng(latLngs[i]);
                points[i] = mercator(latLng[0], latLng[1]);
            }
            features.add(new Feature(f[0], f[1], f[2], points));
        }
        for (Gazetteer.Place p : gazetteer.places) {
            if (!p.kind.equals("address")) {
                features.add(new Feature("label", "poi", p.name, new double[][]{mercator(p.lat, p.lng)}));
            }
        }
    }

    static HttpServer start(Gazetteer gazetteer) throws IOException {
        TileServer tiles = new TileServer(gazetteer);
        HttpServer server = Http.bind(PORT, "/vmap/", tiles::tile);
        Http.serve(server, "/vsathyb/", tiles::tile);
        Http.serve(server, "/styles/", TileServer::style);
        return server;
    }

    /** Spherical Mercator metres, x east and y north, as the app's geo.MercatorProjection. */
    private static double[] mercator(double lat, double lng) {
        return new double[]{RADIUS_M * Math.toRadians(lng),
                RADIUS_M * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2))};
    }

    private void tile(HttpExchange exchange) throws IOException {
        Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
        int z = m.matches() ? Integer.parseInt(m.group(2)) : -1;
        if (z < 0 || z > 18 || Long.parseLong(m.group(3)) >> z != 0 || Long.parseLong(m.group(4)) >> z != 0) {
            Http.error(exchange, 404, "no such tile");
            return;
        }
        byte[] body = build(m.group(1), z, Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))).toByteArray();
        send(exchange, "application/x-protobuf", body);
    }

    /**
     * The tile's layer. Units are 2^n metres with the largest n that keeps 4096 units or more to
     * the tile's side, or 0.1 m (scale code 0) where 1 m would do.
     */
    private Geo.layer_collection build(String layerName, int z, int col, int row) {
        double side = 2 * HALF_WORLD_M / (1 << z);
        int scaleCode = Math.max(0, (int) Math.floor(Math.log(side / 4096) / Math.log(2)));
        double unit = scaleCode == 0 ? 0.1 : 1 << scaleCode;
        double west = -HALF_WORLD_M + col * side;
        double north = HALF_WORLD_M - row * side;
        double size = side / unit;

        Geo.feature_collection.Builder fc = Geo.feature_collection.newBuilder().setScaleCode(scaleCode);
        for (int id = 0; id < features.size(); id++) {
            Feature f = features.get(id);
            double[][] local = new double[f.points.length][];
            for (int i = 0; i < local.length; i++) {
                local[i] = new double[]{(f.points[i][0] - west) / unit, (f.points[i][1] - north) / unit};
            }
            Geo.geometry.Builder geometry = Geo.geometry.newBuilder();
            Geo.feature.Builder feature = Geo.feature.newBuilder();
            if (f.kind.equals("line")) {
                for (List<double[]> piece : clipLine(local, size)) {
                    List<double[]> points = rounded(piece);
                    if (points.size() >= 2) {
                        geometry.addLinestrings(linestring(points));
                    }
                }
                feature.setLinearProperties(Geo.linear_properties.newBuilder()
                        .setLinearClass(Geo.linear_properties.linear_class_type.valueOf(f.cls)));
            } else if (f.kind.equals("area")) {
                List<double[]> outline = rounded(clipArea(local, size));
                if (outline.size() >= 3) {
                    Geo.polygon.Builder polygon = Geo.polygon.newBuilder().setPoints(linestring(outline));
                    for (int i = 1; i + 1 < outline.size(); i++) {
                        // fan (0, i, i + 1), delta-coded from the previous index
                        polygon.addDeltaI(i == 1 ? 0 : -i).addDeltaI(i).addDeltaI(1);
                    }
                    geometry.addPolygons(polygon);
                }
                feature.setAreaProperties(Geo.area_properties.newBuilder()
                        .setAreaClass(Geo.area_properties.area_class_type.valueOf(f.cls)));
            } else if (inside(local[0], size)) {
                geometry.addLinestrings(linestring(rounded(List.of(local[0]))));
                feature.setPointLabelProperties(Geo.point_label_properties.newBuilder().addLabels(
                        Geo.label_properties.newBuilder()
                                .setLabelClass(Geo.label_properties.label_class_type.valueOf(f.cls))
                                .setLabelId(id + 1)
                                .addTextElements(Geo.text_element.newBuilder().setText(f.name))));
            }
            if (geometry.getLinestringsCount() > 0 || geometry.getPolygonsCount() > 0) {
                fc.addFeatures(feature.setGeometry(geometry));
            }
        }
        return Geo.layer_collection.newBuilder().addLayers(Geo.layer.newBuilder()
                .setType(Geo.layer.ltype.FEATURE_COLLECTION).setName(layerName)
                .setExtension(Geo.feature_collection.featureCollectionExt, fc.build())).build();
    }

    private static boolean inside(double[] p, double size) {
        return p[0] >= 0 && p[0] < size && p[1] <= 0 && p[1] > -size;
    }

    /** The points rounded to whole units, repeats dropped. */
    private static List<double[]> rounded(List<double[]> points) {
        List<double[]> kept = new ArrayList<>();
        for (double[] p : points) {
            double[] r = {Math.round(p[0]), Math.round(p[1])};
            double[] last = kept.isEmpty() ? null : kept.get(kept.size() - 1);
            if (last == null || last[0] != r[0] || last[1] != r[1]) {
                kept.add(r);
            }
        }
        return kept;
    }

    /** Whole-unit points as deltas from the previous one, the first from 0, 0. */
    private static Geo.linestring linestring(List<double[]> points) {
        Geo.linestring.Builder ls = Geo.linestring.newBuilder();
        double[] last = {0, 0};
        for (double[] p : points) {
            ls.addDeltaX((int) (p[0] - last[0])).addDeltaY((int) (p[1] - last[1]));
            last = p;
        }
        return ls.build();
    }

    /** The pieces of the line inside the tile [0, size] x [-size, 0] (Liang-Barsky per segment). */
    private static List<List<double[]>> clipLine(double[][] line, double size) {
        List<List<double[]>> pieces = new ArrayList<>();
        List<double[]> piece = null;
        for (int i = 0; i + 1 < line.length; i++) {
            double[] a = line[i];
            double dx = line[i + 1][0] - a[0];
            double dy = line[i + 1][1] - a[1];
            double[] t = {0, 1};
            if (!(clip(-dx, a[0], t) && clip(dx, size - a[0], t) && clip(-dy, a[1] + size, t) && clip(dy, -a[1], t))) {
                piece = null;
                continue;
            }
            if (piece == null || t[0] > 0) {
                piece = new ArrayList<>();
                pieces.add(piece);
                piece.add(new double[]{a[0] + t[0] * dx, a[1] + t[0] * dy});
            }
            piece.add(new double[]{a[0] + t[1] * dx, a[1] + t[1] * dy});
            if (t[1] < 1) {
                piece = null;
            }
        }
        return pieces;
    }

    /** Narrows [t0, t1] to where p * t <= q; false when nothing is left. */
    private static boolean clip(double p, double q, double[] t) {
        if (p == 0) {
            return q >= 0;
        }
        double r = q / p;
        if (p < 0) {
            t[0] = Math.max(t[0], r);
        } else {
            t[1] = Math.min(t[1], r);
        }
        return t[0] <= t[1];
    }

    /** The outline cut to the tile (Sutherland-Hodgman over its four edges). */
    private static List<double[]> clipArea(double[][] outline, double size) {
        List<double[]> points = new ArrayList<>(List.of(outline));
        for (int edge = 0; edge < 4; edge++) {
            // west, east, south, north: the coordinate, its limit and which side of it is kept
            int c = edge / 2;
            boolean above = edge % 2 == 0;
            double limit = c == 0 ? (above ? 0 : size) : (above ? -size : 0);
            List<double[]> kept = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                double[] a = points.get(i);
                double[] b = points.get((i + 1) % points.size());
                boolean aIn = above ? a[c] >= limit : a[c] <= limit;
                boolean bIn = above ? b[c] >= limit : b[c] <= limit;
                if (aIn) {
                    kept.add(a);
                }
                if (aIn != bIn) {
                    double t = (limit - a[c]) / (b[c] - a[c]);
                    kept.add(new double[]{a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])});
                }
            }
            points = kept;
        }
        return points;
    }

    private static void style(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/styles/".length());
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        for (String folder : new String[]{"raw", "drawable-nodpi"}) {
            File[] files = new File("src/main/res", folder).listFiles();
            for (File file : files == null ? new File[0] : files) {
                String fileName = file.getName();
                if (!base.isEmpty() && fileName.substring(0, Math.max(0, fileName.lastIndexOf('.'))).equals(base)) {
                    send(exchange, "application/octet-stream", Files.readAllBytes(file.toPath()));
                    return;
                }
            }
        }
        Http.error(exchange, 404, "no style resource " + name);
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
