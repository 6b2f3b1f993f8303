/*
 * Holds the data for one category entry: display flags, dates, icons, a search term, an optional
 * merchant details page and many lists of tracking URLs. Callers set the public fields directly.
 * Each addTrack method creates its list on first use, so a tracking list stays null until a URL is
 * added to it. hasActiveDetails defers to the details page's date check, and resetAutoLaunch
 * clears the selection together with the auto-launch and second-search flags.
 */
package com.solviren.android.common.categories;

import com.solviren.android.common.carousel.Icon;
import com.solviren.android.common.carousel.MerchantDetails;

import java.util.ArrayList;
import java.util.List;

public class CategoryItem {
    public String adPlacement;

    public String selectedColor;

    public boolean branded = false;

    public String endDate;

    public String startDate;

    public int id;

    /**
     * This list and each tracking list below hold the String URLs appended by the matching add
     * method, and each is null until that method is first called, so readers must check for null.
     */
    public List trackDetailsCustomButton;

    public List trackDetailsFavorite;

    public List trackDetailsPhone;

    public List trackDetailsShare;

    public List trackDetailsWebsite;

    public List trackLayerCategoryImpression;

    public List trackLayerCategorySelect;

    public List trackPOIDetails;

    public List trackPOIGo;

    public List trackPOIImpression;

    public List trackPOIOnMapImpression;

    public List trackPOISelect;

    public String key;

    public String searchTerm;

    public Icon poiIcon;

    public Icon selectedPoiIcon;

    public String statusLabel;

    /**
     * This may be null, in which case hasActiveDetails reports false.
     */
    public MerchantDetails detailsPage;

    public int hits;

    public boolean hotelGroup = false;

    public boolean autoLaunched = false;

    public boolean geomerchant = false;

    public boolean useCustomUrlForWebsite;

    public boolean secondSearch = false;

    public float secondSearchSpan;

    /**
     * This flag is read and written only through isSelected and setSelected, unlike the public
     * fields.
     */
    private boolean isSelected = false;

    public String layersLabel;

    public Icon layersIcon;

    public Icon selectedLayersIcon;

    public boolean showAll = false;

    /**
     * This creates the list on the first call and then appends, with no check for duplicates or
     * null. The other eleven add methods follow the same pattern for their own lists.
     */
    public void addTrackDetailsCustomButton(String trackingUrl) {
        if (trackDetailsCustomButton == null) {
            trackDetailsCustomButton = new ArrayList();
        }
        trackDetailsCustomButton.add(trackingUrl);
    }

    public void addTrackDetailsFavorite(String trackingUrl) {
        if (trackDetailsFavorite == null) {
            trackDetailsFavorite = new ArrayList();
        }
        trackDetailsFavorite.add(trackingUrl);
    }

    public void addTrackDetailsPhone(String trackingUrl) {
        if (trackDetailsPhone == null) {
            trackDetailsPhone = new ArrayList();
        }
        trackDetailsPhone.add(trackingUrl);
    }

    public void addTrackDetailsShare(String trackingUrl) {
        if (trackDetailsShare == null) {
            trackDetailsShare = new ArrayList();
        }
        trackDetailsShare.add(trackingUrl);
    }

    public void addTrackDetailsWebsite(String trackingUrl) {
        if (trackDetailsWebsite == null) {
            trackDetailsWebsite = new ArrayList();
        }
        trackDetailsWebsite.add(trackingUrl);
    }

    public void addTrackLayerCategoryImpression(String trackingUrl) {
        if (trackLayerCategoryImpression == null) {
            trackLayerCategoryImpression = new ArrayList();
        }
        trackLayerCategoryImpression.add(trackingUrl);
    }

    public void addTrackLayerCategorySelect(String trackingUrl) {
        if (trackLayerCategorySelect == null) {
            trackLayerCategorySelect = new ArrayList();
        }
        trackLayerCategorySelect.add(trackingUrl);
    }

    public void addTrackPOIDetails(String trackingUrl) {
        if (trackPOIDetails == null) {
            trackPOIDetails = new ArrayList();
        }
        trackPOIDetails.add(trackingUrl);
    }

    public void addTrackPOIGo(String trackingUrl) {
        if (trackPOIGo == null) {
            trackPOIGo = new ArrayList();
        }
        trackPOIGo.add(trackingUrl);
    }

    public void addTrackPOIImpression(String trackingUrl) {
        if (trackPOIImpression == null) {
            trackPOIImpression = new ArrayList();
        }
        trackPOIImpression.add(trackingUrl);
    }

    public void addTrackPOIOnMapImpression(String trackingUrl) {
        if (trackPOIOnMapImpression == null) {
            trackPOIOnMapImpression = new ArrayList();
        }
        trackPOIOnMapImpression.add(trackingUrl);
    }

    public void addTrackPOISelect(String trackingUrl) {
        if (trackPOISelect == null) {
            trackPOISelect = new ArrayList();
        }
        trackPOISelect.add(trackingUrl);
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns false when there is no details page. Otherwise it is true only while now lies
     * strictly between the page's parsed start and end dates, where a missing date counts as one
     * day before or after now.
     */
    public boolean hasActiveDetails() {
        return detailsPage == null ? false : detailsPage.isDateValid();
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Clears the selection, autoLaunched and secondSearch in one call. secondSearchSpan, showAll,
     * hits and every tracking list keep their values.
     */
    public void resetAutoLaunch() {
        setSelected(false);
        autoLaunched = false;
        secondSearch = false;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
