package com.solviren.android.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ListStringBuilder assists in the formatting and display of long, comma-delimited lists.
 */
public class ListStringBuilder {
    /**
     * Raw list of items. toString casts each one to String, so a non-String item throws
     * ClassCastException.
     */
    private List mItems;

    private String mSpacer;

    private String mConjunction;

    private String mDelimiter;

    /**
     * Matters only when a conjunction is set and there are at least three items.
     */
    private boolean mSerialDelimeter;

    /**
     * Constructs a new ListStringBuilder.
     * 
     * @param mdelimeter The delimeter character to use to separate list items.
     */
    public ListStringBuilder(String mdelimeter) {
        // With no conjunction, items are joined by the delimiter exactly as given, with no space
        // added.
        mDelimiter = mdelimeter;
        mSpacer = null;
        mConjunction = null;
        mSerialDelimeter = true;
        mItems = new ArrayList();
    }

    /**
     * Constructs a new ListStringBuilder with a conjunction and delimeter.
     * 
     * @param mdelimeter The delimeter character to use to separate list items.
     * @param mconjunction The conjunction word to use before the last item in list. Example usage: "and" or "or".
     */
    public ListStringBuilder(String mdelimeter, String mconjunction) {
        // A space is appended to the delimiter, so "," yields ", ".
        mDelimiter = mdelimeter + " ";
        mConjunction = mconjunction;
        mSpacer = " ";
        mSerialDelimeter = true;
        mItems = new ArrayList();
    }

    /**
     * Constructs a new ListStringBuilder with a conjunction and delimiter, but also the spacer character to be used
     * between the delimiter and the conjunction and a flag indicating whether there should be a delimiter after the
     * second-to-last item (such as in common American dialects, where we have ", and," at the end of a list).
     * 
     * @param mdelimeter The delimeter character to use to separate list items.
     * @param mconjunction The conjunction word to use before the last item in list. Example usage: "and" or "or".
     * @param spacer The string to be used before the conjunction.
     * @param serial Set this to true if there should be serial ", and". Set to false if only " and".
     */
    public ListStringBuilder(String mdelimeter, String mconjunction, String spacer, boolean serial) {
        // spacer follows the delimiter and surrounds the conjunction.
        mDelimiter = mdelimeter + spacer;
        mConjunction = mconjunction;
        mSpacer = spacer;
        mSerialDelimeter = serial;
        mItems = new ArrayList();
    }

    /**
     * Constructs a new ListStringBuilder with a conjunction and delimeter and the flag indicating whether there should
     * be a delimiter after the second-to-last item (such as in common American dialects, where we have ", and," at the
     * end of a list). A spacer is implied before the conjunction string.
     * 
     * @param mdelimeter The delimeter character to use to separate list items.
     * @param mconjunction The conjunction word to use before the last item in list. Example usage: "and" or "or".
     * @param serial Set this to true if there should be serial ", and". Set to false if only " and".
     */
    public ListStringBuilder(String mdelimeter, String mconjunction, boolean serial) {
        mDelimiter = mdelimeter + " ";
        mConjunction = mconjunction;
        mSpacer = " ";
        mSerialDelimeter = serial;
        mItems = new ArrayList();
    }

    /**
     * Adds another item to the list.
     * 
     * @param item The item to add to the list.
     */
    public void append(String item) {
        // A null item makes toString return null when it is the only item; among several items it
        // is printed as "null".
        mItems.add(item);
    }

    /**
     * Adds a collection of items to the list.
     * 
     * @param items The collection of items to be added to the list.
     */
    public void appendAll(Collection items) {
        mItems.addAll(items);
    }

    /**
     * @return The items joined into a single list string.
     */
    @Override
    public String toString() {
        String s = "";
        // With "," and "and" in serial mode, [a, b, c] gives "a, b, and c" and [a, b] gives "a and
        // b". In non-serial mode, [a, b, c] gives "a, b and c". An empty list gives "".
        final int NITEMS = mItems.size();
        if (NITEMS > 0) {
            if (NITEMS == 1) {
                s = (String) mItems.get(0);
            }
            else {
                // there is at least one item so we can safely code this directly
                s = (String) mItems.get(0);
                if (mConjunction != null) {
                    // conjunction and delimeter

                    // this first loop doesn't get executed for 2 items
                    for (int i = 1; i < NITEMS - 1; ++i) {
                        s += mDelimiter;
                        s += (String) mItems.get(i);
                    }

                    // serial delimeter specifies whether the delimeter goes before the conjunction for the last item
                    final String ld = mSerialDelimeter && NITEMS > 2 ? mDelimiter : mSpacer;
                    s += ld;
                    s += mConjunction;
                    s += mSpacer;
                    s += (String) mItems.get(NITEMS - 1);
                }
                else {
                    // delimeter only

                    for (int i = 1; i < NITEMS; ++i) {
                        s += mDelimiter;
                        s += (String) mItems.get(i);
                    }
                }
            }
        }

        return s;
    }
}
