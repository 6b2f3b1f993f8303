package com.solviren.android.style;

import android.util.SparseArray;

/**
 * Representation of a rule in the styling vocabulary of the basemap.
 * The rule consists of a series of nested style objects called selectors.
 * the actual rule data is stored in Style Properties.
 */
public class Rule {

    /**
     * Order defines the path through the selector tree, from root to the node that receives the
     * properties.
     */
    private Selector[] selectors;
    private StyleProperties properties;
    private SparseArray textElems;

    public Rule(Selector[] selectors, StyleProperties properties) {
        this.selectors = selectors;
        this.properties = properties;
        // Stays null until setTextElems is called.
        this.textElems = null;
    }

    public StyleProperties getProperties() {
        return properties;
    }

    public Selector[] getSelectors() {
        return selectors;
    }

    public SparseArray getTextElems(){
        return this.textElems;
    }

    public void setTextElems(SparseArray arr){
        this.textElems = arr;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();

        b.append("Rule [");
        for (Selector s: selectors) {
            b.append(s.toString() + " ");
        }
        b.append(properties.toString());
        b.append("]");

        return b.toString();
    }
}
