/*
 * Loads a map style description, a JSON document listing textures, icons, a font and a fallback
 * font, plus rule arrays, background colors and per-device contrast overrides, together with the
 * resources it names. download fetches each item over the network through CachedDownloader, while
 * pullFromCache reads each one from the on-disk cache and falls back to resources packaged in the
 * app's R classes. Both record where each key was found, in m_resources or m_raw_resources, and
 * the getters later read from there. The parse methods work on m_styleJson, so one of the two
 * loading methods must run first; rule parsing also collects texture names into m_textures.
 */
package com.solviren.android.style;

import android.content.Context;
import android.os.Build;

import com.solviren.android.mapquest3d.R;
import com.solviren.android.util.Cacheable;
import com.solviren.android.util.CachedDownloader;
import com.solviren.android.util.FileInfo;
import com.solviren.android.util.FileUtilities;
import com.solviren.android.util.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StyleParser implements Cacheable {
    private static final String LOG_TAG = "mq.StyleParser";

    final static float DEFAULT_CONTRAST = 1.0f;

    /**
     * Accepts a stream only when it holds at least m_size bytes, returning Boolean.TRUE, and
     * returns null otherwise; callers treat null as invalid. With size 1, as used here, any
     * non-empty resource passes, and the stream is closed whatever the outcome.
     */
    private static class SizeValidator implements Cacheable {
        private int m_size;
        public SizeValidator(int size) {
            m_size = size;
        }
        public boolean download() { return true; }
        public Object validate(InputStream inStream) {
            Boolean ret = null;
            try {
                try {
                    int total = 0;
                    while(-1 != inStream.read() && total < m_size) ++total;
                    // Valid only if at least m_size bytes could be read
                    if(total == m_size) {
                        ret = Boolean.TRUE;
                    }
                } catch(Exception e) {
                    // Unreadable resource: treat as invalid
                }
            } finally {
                try { inStream.close(); } catch(Exception e) {}
            }
            return ret;
        }
    }

    /**
     * m_styleUrlPattern holds a download URL with a {$stylename} placeholder that
     * downloadResourceToDisk fills with each resource name; m_style is the name of the style JSON
     * itself.
     */
    private String m_styleUrlPattern, m_style, m_font, m_fallbackFont;
    private JSONObject m_styleJson;
    private List<String> m_icons;
    /**
     * Prefixed texture names found by rule parsing; a set, so a texture used by several rules
     * appears once.
     */
    private Set<String> m_textures;
    /**
     * Both maps are keyed by the resource name as written in the style: m_resources points at
     * cached files and m_raw_resources at resource ids packaged in the app, and the getters try
     * the second first.
     */
    private Map<String, FileInfo> m_resources;
    private Map<String, Integer> m_raw_resources;
    private Context m_context;
    /**
     * Starts true and becomes false only after a load; pull sets it again whenever it falls back
     * to packaged data or the cache reports a stale file.
     */
    private boolean m_stale;
    private boolean m_valid;

    public StyleParser(String styleUrlPattern, String style,
                       Context context) {
        m_styleUrlPattern = styleUrlPattern;
        m_style = style;
        m_textures = new HashSet<String>();
        m_icons = new ArrayList<String>();
        m_resources = new HashMap<String, FileInfo>();
        m_raw_resources = new HashMap<String, Integer>();
        m_context = context;
        m_stale = true;
        m_valid = false;
    }

    /**
     * Downloads and validates the style JSON (validate parses it), then each texture, icon and
     * font. Only the style JSON and the presence of the resource keys decide the result, because
     * the return values of the individual resource downloads are not checked. On false, m_stale
     * and m_valid keep their previous values.
     */
    public boolean download() {
        m_styleJson = (JSONObject)downloadResourceToDisk(m_style, (Cacheable)this);
        if(m_styleJson == null) {
            return false;
        }

        SizeValidator bullShitValidator = new SizeValidator(1);
        try {
            JSONObject resources =
                m_styleJson.getJSONObject("resources");
            if(resources == null) {
                return false;
            }
            JSONArray textures =
                resources.getJSONArray("textures");
            for(int i = 0; i < textures.length(); ++i) {
                String str = textures.getString(i);
                downloadResourceToDisk(str, bullShitValidator);
            }
            JSONArray icons =
                resources.getJSONArray("icons");
            // Cleared so that repeated loads do not duplicate icons.
            m_icons.clear();
            for(int i = 0; i < icons.length(); ++i) {
                String str = icons.getString(i);
                m_icons.add(str);
                downloadResourceToDisk(str, bullShitValidator);
            }
            m_font = resources.getString("font");
            downloadResourceToDisk(m_font, bullShitValidator);
            m_fallbackFont = resources.getString("fallbackFont");
            downloadResourceToDisk(m_fallbackFont, bullShitValidator);
        } catch(JSONException e) {
            return false;
        }
        m_stale = false;
        m_valid = true;
        return true;
    }

    public boolean isStale() { return m_stale; }
    public boolean isValid() { return m_valid; }

    /**
     * Returns a copy, so callers cannot change m_textures; it holds only the names gathered by
     * rule parsing so far, including parsing done inside validate.
     */
    public List<String> getTextureList() {
        ArrayList<String> ret = new ArrayList<String>();
        ret.addAll(m_textures);
        return ret;
    }

    /**
     * Texture names carry a one-letter 'l' or 'a' prefix added in generateRuleList; dropping it
     * gives the resource key, e.g. "lroad.png" becomes "road.png".
     */
    public InputStream getTexture(String textureName) {
        return getResourceStream(textureName.substring(1));
    }

    public ByteBuffer getFont() throws IOException {
        return getResourceBuffer(m_font);
    }

    /**
     * Returns a zero-length buffer regardless of m_fallbackFont.
     */
    public ByteBuffer getFallbackFont() {
        return ByteBuffer.wrap(new byte[0]);
    }

    public ByteBuffer getIcon(String iconKey) throws IOException {
        return getResourceBuffer(iconKey);
    }

    /**
     * Requires m_styleJson from download or pullFromCache; if it is unset, the nested parse
     * catches the failure and returns null.
     */
    public ArrayList<Rule> parseRulesFromJSON(String ruleType) {
        return parseRulesFromJSON(m_styleJson, ruleType);
    }

    public NavigableMap<Integer, Object> parseBackgroundColors() {
        return parseBackgroundColors(m_styleJson);
    }

    /**
     * Unlike the rule and color parsers, this raises NullPointerException when m_styleJson is
     * null, since the helper catches only JSONException.
     */
    public float parseContrastOverride() {
        return parseContrastOverride(m_styleJson);
    }

    /**
     * Assumes success up front and clears m_valid on any failure, so a partly missing set still
     * loads what it can. Textures fall back to R.drawable; the style JSON, icons and fonts fall
     * back to R.raw. If the style JSON itself cannot be loaded, the outer catch ends the method
     * with m_valid false.
     */
    public void pullFromCache() {
        m_stale = false;
        m_valid = true;
        try {
            R.raw rawres = new R.raw();
            R.drawable drawres = new R.drawable();
            m_styleJson = (JSONObject)pull(m_style, rawres, this);

            SizeValidator bullShitValidator = new SizeValidator(1);
            JSONArray textures= m_styleJson.getJSONObject("resources").getJSONArray("textures");
            for(int i = 0; i < textures.length(); ++i) {
                String str = textures.getString(i);
                try {
                    pull(str, drawres, bullShitValidator);
                } catch(IOException e) {
                    m_valid = false;
                }
            }
            JSONArray icons= m_styleJson.getJSONObject("resources").getJSONArray("icons");
            m_icons.clear();
            for(int i = 0; i < icons.length(); ++i) {
                String str = icons.getString(i);
                m_icons.add(str);
                try {
                    pull(str, rawres, bullShitValidator);
                } catch(IOException e) {
                    m_valid = false;
                }
            }
            m_font = m_styleJson.getJSONObject("resources").getString("font");
            try {
                pull(m_font, rawres, bullShitValidator);
            } catch(IOException e) {
                m_valid = false;
            }
            m_fallbackFont = m_styleJson.getJSONObject("resources").getString("fallbackFont");
            try {
                pull(m_fallbackFont, rawres, bullShitValidator);
            } catch(IOException e) {
                m_valid = false;
            }
        } catch(Exception e) {
            m_valid = false;
        }
    }

    /**
     * Cacheable check for the style JSON. It returns the parsed JSONObject when the required
     * resource keys, the linear, area and label rule arrays and a non-empty background color table
     * all parse, and null otherwise. Rule parsing here also adds to m_textures.
     */
    public Object validate(InputStream inStream) {
        JSONObject json = null;
        try {
            String jsonStr = FileUtilities.convertStreamToString(inStream, "UTF-8");
            json = new JSONObject(jsonStr);

            // Sanity check a few things
            // (These will throw if malformed)
            json.getJSONObject("resources").getJSONArray("textures");
            json.getJSONObject("resources").getJSONArray("icons");
            json.getJSONObject("resources").getString("font");
            json.getJSONObject("resources").getString("fallbackFont");
            ArrayList<Rule> rules = parseRulesFromJSON(json, "linear");
            if(rules == null) {
                return null;
            }
            rules = parseRulesFromJSON(json, "area");
            if(rules == null) {
                return null;
            }
            rules = parseRulesFromJSON(json, "label");
            if(rules == null) {
                return null;
            }
            NavigableMap<Integer, Object> bcolors = parseBackgroundColors(json);
            if(bcolors == null) {
                return null;
            }
            // Its result is discarded, and it catches JSON errors itself.
            parseContrastOverride(json);
        } catch(Exception e) {
            json = null;
        }
        return json;
    }

    // Private stuff below

    private ByteBuffer getResourceBuffer(String resourceKey) throws IOException {
        // The packaged resource wins over the cache file when a context exists; returns null if
        // neither download nor pull recorded the key.
        if(m_context != null) {
            Integer resource = m_raw_resources.get(resourceKey);
            if(resource != null) {
                return ResourceLoader.getBuffer(m_context, resource);
            }
        }
        FileInfo info = m_resources.get(resourceKey);
        if(info != null) {
            InputStream inStream = CachedDownloader.getCache().readFromFile(info);
            if(inStream != null) {
                return ResourceLoader.getBuffer(inStream);
            }
        }
        return null;
    }

    /**
     * Maps a key to a field of the given R class by dropping the last extension, e.g. "road.png"
     * looks up field road, and stores that field's int under the full key. Returns false when no
     * such field exists.
     */
    private boolean getRawResource(String resourceKey, Object rawResourceClass) {
        boolean found = false;
        try {
            int split = resourceKey.lastIndexOf('.');
            String rawName = resourceKey;
            if(split != -1) {
                rawName = rawName.substring(0, split);
            }
            int resourceIndex = rawResourceClass.getClass().getField(rawName).getInt(rawResourceClass);
            m_raw_resources.put(resourceKey, resourceIndex);
            found = true;
        } catch(Exception e) {
            // Not found in the bundle: the caller decides what to do
        }
        return found;
    }

    private InputStream getResourceStream(String resourceKey) {
        if(m_context != null) {
            Integer resource = m_raw_resources.get(resourceKey);
            if(resource != null) {
                return ResourceLoader.getInputStream(m_context, resource);
            }
        }
        FileInfo info = m_resources.get(resourceKey);
        if(info != null) {
            return CachedDownloader.getCache().readFromFile(info);
        }
        return null;
    }

    /**
     * Tries the cached file first; a hit that passes validation is recorded in m_resources, and
     * the validator's value is returned. Otherwise the parser is marked stale and the packaged
     * resource is tried, throwing IOException if it is absent or fails validation.
     */
    private Object pull(String url, Object rawResourceClass, Cacheable cacheable) throws IOException {
        Object val;
        FileInfo info = new FileInfo(url);
        InputStream inStream = CachedDownloader.getCache().readFromFile(info);
        if(inStream != null) {
            val = cacheable.validate(inStream);
            if(val != null) {
                m_resources.put(url, info);
                // The OR means a later cache hit on a fresh file cannot clear staleness set
                // earlier.
                m_stale = m_stale || info.isStale();
                return val;
            }
        }
        m_stale = true;
        if(getRawResource(url, rawResourceClass)) {
            val = cacheable.validate(getResourceStream(url));
            if(val != null) {
                return val;
            }
            throw new IOException(url + " was invalid in apk bundle");
        }

        throw new IOException(url + " was not in the apk bundle");
    }

    /**
     * Builds the URL by substituting the name for the first {$stylename}; e.g. pattern
     * .../{$stylename} with "road.png" gives .../road.png. The cache entry is recorded only when
     * the validator accepted the download, and the validator's value or null is returned.
     */
    private Object downloadResourceToDisk(String resourceName,
                                          Cacheable cacheable) {

        String url = m_styleUrlPattern.replaceFirst("\\{\\$stylename\\}", resourceName);
        FileInfo info = new FileInfo(resourceName);
        Object val = CachedDownloader.download(info, url, cacheable);
        if(val != null) {
            m_resources.put(resourceName, info);
        }
        return val;
    }

    /**
     * Copies every key whose value getString can read; any other key is skipped on its own without
     * stopping the loop.
     */
    private Map<String,String> mapFromJSON(JSONObject json) {
        Map<String,String> props = new HashMap<String,String>();
        Iterator<?> propKeys = json.keys();
        while (propKeys.hasNext()) {
            try {
                String propKey = propKeys.next().toString();
                props.put(propKey, json.getString(propKey));
            } catch(JSONException e) {
                // Skip properties that cannot be read
            }
        }
        return props;
    }

    /**
     * Same copying as mapFromJSON, but into a StyleProperties.
     */
    private StyleProperties stylePropertiesFromJSON(JSONObject json) {
        StyleProperties props = new StyleProperties();
        Iterator<?> propKeys = json.keys();
        while (propKeys.hasNext()) {
            try {
                String propKey = propKeys.next().toString();
                props.put(propKey, json.getString(propKey));
            } catch(JSONException e) {
                // Skip properties that cannot be read
            }
        }

        return props;
    }

    private String sanitizeTextureName(String texName) {
        if(texName.charAt(0) == '@') {
            // Parse texname
            int atIndex = texName.indexOf("@", 1);
            texName = texName.substring(atIndex + 2);
            return texName;
        }
        return texName;
    }

    /**
     * Each rule needs a selectors array and a properties object; otherwise JSONException
     * propagates and the caller returns null for the whole rule type.
     */
    private ArrayList<Rule> generateRuleList(JSONArray rules, boolean isLine) throws JSONException {
        ArrayList<Rule> ret = new ArrayList<Rule>(rules.length());
        for(int i = 0; i < rules.length(); ++i) {
            JSONObject ruleJson = rules.getJSONObject(i);
            JSONArray selectors = ruleJson.getJSONArray("selectors");

            // Load selector string array
            Selector[] selectorArr = new Selector[selectors.length()];
            for(int selIndex = 0; selIndex < selectors.length(); ++selIndex) {
                selectorArr[selIndex] = new Selector(selectors.getString(selIndex));
            }
            StyleProperties properties = stylePropertiesFromJSON(ruleJson.getJSONObject("properties"));
            if(properties.containsKey("texture")) {
                // Texture names are rewritten with a prefix, 'l' for linear rules and 'a'
                // otherwise, and recorded in m_textures; case and center textures always get 'l'.
                String texName = (isLine? 'l' : 'a') + sanitizeTextureName(properties.get("texture"));
                m_textures.add(texName);
                properties.put("texture", texName);
            }
            if(properties.containsKey("caseTexture")) {
                String texName = "l" + sanitizeTextureName(properties.get("caseTexture"));
                m_textures.add(texName);
                properties.put("caseTexture", texName);
            }
            if(properties.containsKey("centerTexture")) {
                String texName = "l" + sanitizeTextureName(properties.get("centerTexture"));
                m_textures.add(texName);
                properties.put("centerTexture", texName);
            }
            // textElems are flattened into the same properties under "element:property" keys, e.g.
            // {"main":{"size":"12"}} becomes main:size = 12.
            if(ruleJson.has("textElems")) {
                JSONObject textElems = ruleJson.getJSONObject("textElems");

                Iterator<?> keys = textElems.keys();
                while(keys.hasNext()) {
                    String key = (String) keys.next();
                    Map<String,String> elemProperties = mapFromJSON(textElems.getJSONObject(key));
                    for(String e : elemProperties.keySet()) {
                        properties.put(key + ":" + e, elemProperties.get(e));
                    }
                }
            }
            ret.add(new Rule(selectorArr, properties));
        }
        return ret;
    }

    /**
     * Any failure, including a missing array, yields null, which validate treats as an invalid
     * style.
     */
    private ArrayList<Rule> parseRulesFromJSON(JSONObject styleJson, String ruleType) {
        ArrayList<Rule> rules = null;
        try {
            rules = generateRuleList(styleJson.getJSONArray(ruleType), "linear".equals(ruleType));
        } catch(Exception e) {
            rules = null;
        }
        return rules;
    }

    /**
     * Keys must parse as integers and values as hex colors, and the TreeMap orders entries by that
     * integer, e.g. keys "12" and "3" come out as 3 then 12. An empty table or any bad entry
     * returns null.
     */
    private NavigableMap<Integer, Object> parseBackgroundColors(JSONObject styleJson) {
        NavigableMap<Integer, Object> bcolors = null;
        try {
            JSONObject cols = styleJson.getJSONObject("backgroundColors");
            if(cols.length() == 0) {
                throw new Exception("No background colors in style");
            }
            bcolors = new TreeMap<Integer, Object>();
            JSONArray names = cols.names();
            for(int c = 0; c < names.length(); ++c) {
                String colName = names.getString(c);
                bcolors.put(Integer.parseInt(colName),
                            StyleUtilities.getColor4FromHex(cols.getString(colName)));
            }
        } catch(Exception e) {
            bcolors = null;
        }
        return bcolors;
    }

    /**
     * Matches each override's device against "MANUFACTURER PRODUCT" and "MANUFACTURER DEVICE", and
     * the last match wins. A JSON error stops the scan but keeps any value already found; with no
     * match the result is DEFAULT_CONTRAST.
     */
    private float parseContrastOverride(JSONObject styleJson) {
        String venderDeviceStr = Build.MANUFACTURER + " " + Build.PRODUCT;
        String venderDeviceStr2 = Build.MANUFACTURER + " " + Build.DEVICE;
        float contrast = DEFAULT_CONTRAST;

        try {
            if(styleJson.has("contrastOverrides")) {
                JSONArray overrides = styleJson.getJSONArray("contrastOverrides");
                for(int i = 0; i < overrides.length(); ++i) {
                    JSONObject o = overrides.getJSONObject(i);
                    String dev = o.getString("device");
                    if(venderDeviceStr.equals(dev) || venderDeviceStr2.equals(dev)) {
                        contrast = (float)o.getDouble("contrast");
                    }
                }
            }
        } catch(JSONException e) {
            /* Don't override contrast */
        }
        return contrast;
    }
}
