package com.solviren.android.common.geocode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solviren.android.LocalHttpServer;
import com.solviren.android.common.model.Address;
import com.solviren.android.common.network.NetworkHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeocodeTaskTest {

    private final List<Object> answers = new ArrayList<Object>();

    private final GeocodeHandler handler = new GeocodeHandler() {
        @Override
        public void handleGeocodeResponse(GeocodeResponse response) {
            answers.add(response);
        }

        @Override
        public void handleNetworkError(NetworkHandler.NetworkError error) {
            answers.add(error);
        }
    };

    private void run(GeocodeTask task) throws Exception {
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPointComesBackAsItsAddressOrAsANetworkError() throws Exception {
        LocalHttpServer server = new LocalHttpServer();
        server.body = "[{\"street\":\"1555 Blake St\",\"adminArea5\":\"Denver\",\"adminArea3\":\"CO\",\"postalCode\":\"80202\","
                + "\"adminArea1\":\"US\",\"latLng\":{\"lat\":39.75,\"lng\":-105.0}}]";

        run(new GeocodeTask(server.url() + "/v1/reverse", "KEY", 39.75, -105.0, handler));

        assertEquals("/v1/reverse?key=KEY&inFormat=kvp&outFormat=json&location=39.75%2C-105.0", server.lastRequest);
        Address address = ((GeocodeResponse) answers.get(0)).getLocation(0);
        assertEquals("1555 Blake St", address.street);
        assertEquals("Denver", address.locality);
        assertEquals("80202", address.postalCode);
        assertEquals(39.75f, address.geoPoint.lat, 1e-4);

        server.stop();
        run(new GeocodeTask(server.url() + "/v1/reverse", handler));
        assertEquals(NetworkHandler.NetworkError.GENERAL, answers.get(1));
    }
}
