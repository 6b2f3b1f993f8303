/*
 * Host callbacks for the map fragment: first the provider's search-ahead URL, reverse-geocode URL
 * and API key, then notice that the map is initialized.
 */
package com.solviren.android.commute.presenter.fragment;

import com.solviren.android.common.presenter.fragment.FragmentCallbacks;
import com.solviren.android.vectorsdk.model.mapprovider.MapProvider;

public interface CurrentConditionsMapFragmentCallbacks extends FragmentCallbacks {

    void onMapProviderInfoChanged(String searchAheadUrl, String geocodeUrl, String mapApiKey);

    void onMapInitialized(MapProvider provider);

}
