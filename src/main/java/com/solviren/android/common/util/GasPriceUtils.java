/*
 * Sorts gas prices in place by product, ranking Regular, Mid-Grade, Premium, then Diesel, through
 * a comparator that looks each product up in a fixed rank map.
 */
package com.solviren.android.common.util;

import com.solviren.android.common.model.GasPrice;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GasPriceUtils {

    /**
     * Raw map from product name to rank; names are matched exactly, and unknown names give null.
     */
    private static final Map GAS_TYPE_ORDER = new HashMap();

    static {
        GAS_TYPE_ORDER.put("Regular", 0);
        GAS_TYPE_ORDER.put("Mid-Grade", 1);
        GAS_TYPE_ORDER.put("Premium", 2);
        GAS_TYPE_ORDER.put("Diesel", 3);
    }

    public static Integer getGasTypeOrder (String gasType) {
        return  (Integer) GAS_TYPE_ORDER.get(gasType);
    }

    public static void reorderGasPrices(List<GasPrice> gasPrices) {
        if (gasPrices != null && gasPrices.size() > 0) {
            Collections.sort(gasPrices, new GasPriceComparator());
        }
    }

    static class GasPriceComparator implements Comparator<GasPrice> {
        public int compare(GasPrice  a, GasPrice b) {
            Integer aOrderNum = getGasTypeOrder(a.product);
            Integer bOrderNum = getGasTypeOrder(b.product);
            // When either product has no rank, the pair compares as equal.
            return (aOrderNum != null && bOrderNum != null) ? aOrderNum.compareTo(bOrderNum) : 0;
        }
    }
}
