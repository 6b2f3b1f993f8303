/*
 * Holds one search-ahead suggestion as filled in by the parser, and derives display strings, a
 * query id and a primary taxonomy type from it. The parser sets the public fields directly and
 * calls addId and addTaxonomyType, which create their lists on first use. When a field is blank,
 * the getters fall back to the attached Address and then to an empty string.
 */
package com.solviren.android.searchahead;

import com.solviren.android.common.model.Address;
import com.solviren.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAheadResult {

    public enum TaxonomyType {
        Airport("Airport"),
        Address("Address"),
        Category("Category"),
        Landmark("Landmark"),
        Franchise("Franchise"),
        Place("Place"),
        POI("POI");

        private final String value;

        private TaxonomyType(String v) {
            value = v;
        }

        /**
         * Matching is exact and case-sensitive, so "Airport" gives Airport, while "airport" or any
         * unknown text falls back to Place.
         */
        public static TaxonomyType create(String v) {
            TaxonomyType d;
            if (Airport.value().equals(v)) {
                d = Airport;
            } else if (Address.value().equals(v)) {
                d = Address;
            } else if (Category.value().equals(v)) {
                d = Category;
            } else if (Landmark.value().equals(v)) {
                d = Landmark;
            } else if (Franchise.value().equals(v)) {
                d = Franchise;
            } else if (Place.value().equals(v)) {
                d = Place;
            } else if (POI.value().equals(v)) {
                d = POI;
            } else {
                String warning = "Unrecognized taxonomy type: " + v;
                d = Place;
            }

            return d;
        }

        public final String value() {
            return value;
        }
    }

    private static final String LOG_TAG = "mq.common.searchaheadresult";
    // Possible prefixes used in taxonomy
    private static final String TAXONOMY_PREFIX = "mqtaxonomy:";
    private static final String ID_PREFIX = "id:";
    private static final String SICCODE_PREFIX = "sic:";

    public String displayString;    // Main display string
    /**
     * Null until the first addTaxonomyType call.
     */
    public List taxonomyTypes;  // Holds TaxonomyType values
    /**
     * Null until the first addId call, so readers must allow for a null list.
     */
    public List ids;
    public Address address;
    public String query;
    public List dictionary;

    /**
     * Used by the parser to add Strings to the List of ids ...
     */
    public void addId(String id) {
        if (ids == null) {
            ids = new ArrayList();
        }
        ids.add(id);
    }

    /**
     * Used by the parser to add Strings to the List of taxonomy types ...
     */
    public void addTaxonomyType(String taxlist) {
        if (taxonomyTypes == null) {
            taxonomyTypes = new ArrayList();
        }
        // Each raw string is converted on entry, so unrecognized values are stored as Place.
        taxonomyTypes.add(TaxonomyType.create(taxlist));
    }

    public String getDisplayString() {
        // Falls back to the address's primary string and then to "", so this getter never returns
        // null.
        if (!StringUtils.isBlank(displayString)) {
            return displayString;
        } else if (address != null && !StringUtils.isBlank(address.getPrimaryString())) {
            return address.getPrimaryString();
        }

        return "";
    }

    public String getQueryId() {
        // A non-blank query wins; otherwise the result is the address's getIdQuery value, or ""
        // when there is no address.
        if (StringUtils.isNotBlank(query)) {
            return query;
        } else if (address != null) {
            return address.getIdQuery();
        } else {
            return "";
        }
    }

    public String getSecondaryDisplayString() {
        if (address != null && !StringUtils.isBlank(address.getSecondaryString())) {
            return address.getSecondaryString();
        }

        return "";
    }

    public TaxonomyType getTaxonomyType() {
        TaxonomyType tt = TaxonomyType.Address;
        // Only the first taxonomy type counts, so a list of [Landmark, POI] gives Landmark; with
        // none recorded, Address is the default.
        if (taxonomyTypes != null && taxonomyTypes.size() > 0) {
            tt = (TaxonomyType)taxonomyTypes.get(0);
        }

        return tt;
    }

    @Override
    public String toString() {
        // Unlike getDisplayString, this has no fallback and returns null when displayString was
        // never set.
        return displayString;
    }
}
