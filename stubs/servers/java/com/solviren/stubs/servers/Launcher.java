/*
 * Starts the local stand-in servers of this package (not part of the app), each on its own
 * localhost port: commute 8701, weather 8702, reverse geocode 8703, search-ahead 8704, map tiles 8705.
 * main() is what stubs/start-servers.sh runs; tests call startFreePorts() in-process (through the
 * system class loader, see src/test/java/com/solviren/android/commute/LocalServers.java).
 * A server whose port is already taken is left out, on the view that it is already running there.
 */
package com.solviren.stubs.servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;

public final class Launcher {

    private static final String[] NAMES = {"commute", "weather", "reverse geocode", "search-ahead", "map tile"};
    private static final HttpServer[] RUNNING = new HttpServer[NAMES.length];

    private Launcher() {
    }

    /** Starts each server that is not running yet and whose port is free. */
    public static synchronized void startFreePorts() throws IOException {
        Gazetteer gazetteer = null;
        for (int i = 0; i < NAMES.length; i++) {
            if (RUNNING[i] != null) {
                continue;
            }
            if (gazetteer == null) {
                gazetteer = new Gazetteer();
            }
            try {
                RUNNING[i] = i == 0 ? CommuteServer.start(gazetteer)
                        : i == 1 ? WeatherServer.start()
                        : i == 2 ? ReverseGeocodeServer.start(gazetteer)
                        : i == 3 ? SearchAheadServer.start(gazetteer)
                        : TileServer.start(gazetteer);
                RUNNING[i].start();
                System.out.println(NAMES[i] + " server on http://localhost:" + RUNNING[i].getAddress().getPort());
            } catch (BindException e) {
                System.out.println(NAMES[i] + " server: port taken, left to what runs there");
            }
        }
    }

    public static void main(String[] args) throws IOException {
        startFreePorts();
    }
}
