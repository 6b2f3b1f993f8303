/*
 * Wraps a HashMap of string keys and values behind a fixed set of final methods that delegate to
 * it. keySet, entrySet and values return the backing map's live views, so edits made through them
 * change the properties. Equality and hash code depend only on the contents.
 */
package com.solviren.android.style;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class StyleProperties {
    private HashMap<String,String> props;
    public StyleProperties() {
        props = new HashMap<String,String>();
    }
    public final void clear() {
        props.clear();
    }
    public final boolean containsKey(Object o) {
        return props.containsKey(o);
    }
    public final boolean containsValue(Object o) {
        return props.containsValue(o);
    }
    public final Set<Map.Entry<String,String>> entrySet() {
        return props.entrySet();
    }
    
    /**
     * Two instances are equal exactly when their maps hold the same entries; since the class is
     * final, the class check admits no subclasses.
     */
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        StyleProperties other = (StyleProperties) o;
        if (props == null) {
            if (other.props != null)
                return false;
        } else if (!props.equals(other.props))
            return false;
        return true;
    }
    public final String get(Object o) {
        return props.get(o);
    }
    /**
     * Derived only from the map's hash, which keeps it consistent with equals.
     */
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((props == null) ? 0 : props.hashCode());
        return result;
    }
    public final boolean isEmpty() {
        return props.isEmpty();
    }
    public final Set<String> keySet() {
        return props.keySet();
    }
    public final String put(String key, String val) {
        return props.put(key, val);
    }
    /**
     * Entries from the other object overwrite any duplicate keys here.
     */
    public final void putAll(StyleProperties otherProps) {
        props.putAll(otherProps.props);
    }
    public final void putAll(Map<String,String> map) {
        props.putAll(map);
    }
    
    public final String remove(Object o) {
        return props.remove(o);
    }
    public final int size() {
        return props.size();
    }
    public final String toString() {
        return "StyleProperties [props=" + props + "]";
    }
    public final Collection<String> values() {
        return props.values();
    }
}
