package com.solviren.android.style;

import com.solviren.android.scene.Color4;
import com.solviren.android.scene.TextureLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class to style vector tiles according to a set of rules.
 * Rules are a set of properties that can be matched against a particular feature to style, whether it is a road, area or label.
 * Rules in these styles are represented by properties, which are encoded lists of things like the color, width, scale, etc of a feature.
 * Examples of Properties:
 *  width=5
 *  color=0FF0
 *  texture=star
 */
public class MapStyler {

	/**
	 * Used when no background colors are configured; the contrast override still applies to it.
	 */
	public static final Color4 DEFAULT_BACKGROUND_COLOR = new Color4(0.97f, 0.96f, 0.93f, 1.0f);

    /**
     * Child nodes for processing linear properties
     */
	private ChainNode linearSelectorChain = new ChainNode();

    /**
     * Child nodes for processing area properties
     */
	private ChainNode areaSelectorChain = new ChainNode();

    /**
     * Child nodes for processing label properties
     */
	private ChainNode labelSelectorChain = new ChainNode();

    /**
     * A mapping between zoom levels and desired background color
     */
	private NavigableMap backgroundColors = new TreeMap();

    /**
     * Mapping between a texture name and a loaded texture
     */
    private Map<String, TextureLoader.LoadedTexture> textureMap = new HashMap<String, TextureLoader.LoadedTexture>();

    /**
     * Multiplier applied to the color channels of the background
     */
    private float contrastOverride = 1.0f;

    /**
     * Concurrent copy of style properties for areas
     * style properties are calculated per unique collection of properties so the same styles can be shared
     */
	private ConcurrentHashMap<StyleProperties, AreaStyle> areaPropertiesMap = new ConcurrentHashMap<StyleProperties, AreaStyle>(256);

    /**
     * Concurrent copy of style properties for labels
     * style properties are calculated per unique collection of properties so the same styles can be shared
     */
	private ConcurrentHashMap<StyleProperties, LabelStyle> labelPropertiesMap = new ConcurrentHashMap<StyleProperties, LabelStyle>(256);

    /**
     * Concurrent copy of style properties for linear geometry (roads, etc)
     * style properties are calculated per unique collection of properties so the same styles can be shared
     */
	private ConcurrentHashMap<StyleProperties, LineStyle> linePropertiesMap = new ConcurrentHashMap<StyleProperties, LineStyle>(256);


    // Caches from feature properties to their resolved styles
	private ConcurrentHashMap<LinearFeatureProperties, List<LineStyle>> linearStyleMap = new ConcurrentHashMap<LinearFeatureProperties, List<LineStyle>>(512);
	/**
	 * Feature-to-style caches sit in front of the properties-to-style maps above, so a feature
	 * seen before skips selector matching.
	 */
	private ConcurrentHashMap<AreaFeatureProperties, AreaStyle> areaStyleMap = new ConcurrentHashMap<AreaFeatureProperties, AreaStyle>(128);
	private ConcurrentHashMap<LabelFeatureProperties, LabelStyle> labelStyleMap = new ConcurrentHashMap<LabelFeatureProperties, LabelStyle>(512);
	/**
	 * Linear labels get their own feature cache but share labelPropertiesMap with point labels.
	 */
	private ConcurrentHashMap<LinearLabelFeatureProperties, LabelStyle> linearLabelStyleMap = new ConcurrentHashMap<
            LinearLabelFeatureProperties, LabelStyle>(128);

    private static final String LOG_TAG = "mq.MapStyler";

    /**
     * Build the styler from the linear, area and label rules
     */
    public MapStyler(List<Rule> linearRules, List<Rule> areaRules, List<Rule> labelRules) {
        // The three trees are independent; a rule only affects features of the kind whose list it
        // was given.
        populateSelectorChain(linearRules, linearSelectorChain);
        populateSelectorChain(areaRules, areaSelectorChain);
        populateSelectorChain(labelRules, labelSelectorChain);
    }

    /**
     * Take a set of properties and emit 1 or more properties depending if the properties require multiple passes to render.
     * This is mainly done for roads that have multiple variations on color, width, texture that is drawn as one stacked path.
     * Ex:  this can turn a set of properties like the below.
     * width: 5
     * caseWidth: 7
     *
     * into 2 properties:
     * width: 5
     * width: 7
     *
     * The case* keys form the case pass and the center* keys form the center pass, each with the prefix stripped.
     * Returns null if no base properties remain.
     */
    private ArrayList<StyleProperties> generateMultiPassProperties(StyleProperties properties) {

        // This mutates the caller's properties: every case* and center* key is removed from it and
        // moved, without its prefix, into a separate pass.
        boolean casePass = false;
        boolean chevronPass = false;
        ArrayList<StyleProperties> passes = new ArrayList<StyleProperties>();

        StyleProperties caseProperties = new StyleProperties();
        StyleProperties chevronProperties = new StyleProperties();


        if (properties.containsKey("caseColor")) {
            caseProperties.put("color", properties.get("caseColor"));
            properties.remove("caseColor");
            casePass = true;
        }

        if (properties.containsKey("caseDesatColor")) {
            caseProperties.put("desatColor", properties.get("caseDesatColor"));
            properties.remove("caseDesatColor");
            casePass = true;
        }

        if (properties.containsKey("caseWidth")) {
            caseProperties.put("width", properties.get("caseWidth"));
            properties.remove("caseWidth");
            casePass = true;
        }

        if (properties.containsKey("caseDrawPriority")) {
            caseProperties.put("drawPriority", properties.get("caseDrawPriority"));
            properties.remove("caseDrawPriority");
            casePass = true;
        }

        // scaleStart and scaleEnd are copied rather than moved, so the base pass keeps them as
        // well.
        if (properties.containsKey("caseEndWidth")) {
            caseProperties.put("endWidth", properties.get("caseEndWidth"));
            properties.remove("caseEndWidth");
            caseProperties.put("scaleStart", properties.get("scaleStart"));
            caseProperties.put("scaleEnd", properties.get("scaleEnd"));
            casePass = true;
        }

        if (properties.containsKey("caseTexture")) {
            caseProperties.put("texture", properties.get("caseTexture"));
            properties.remove("caseTexture");
            casePass = true;
        }

        if (properties.containsKey("caseTextureScale")) {
            caseProperties.put("textureScale", properties.get("caseTextureScale"));
            properties.remove("caseTextureScale");
            casePass = true;
        }

        if (properties.containsKey("centerColor")) {
            chevronProperties.put("color", properties.get("centerColor"));
            properties.remove("centerColor");
            chevronPass = true;
        }

        if (properties.containsKey("centerDesatColor")) {
            chevronProperties.put("desatColor", properties.get("centerDesatColor"));
            properties.remove("centerDesatColor");
            chevronPass = true;
        }

        if (properties.containsKey("centerWidth")) {
            chevronProperties.put("width", properties.get("centerWidth"));
            properties.remove("centerWidth");
            chevronPass = true;
        }

        if (properties.containsKey("centerDrawPriority")) {
            chevronProperties.put("drawPriority", properties.get("centerDrawPriority"));
            properties.remove("centerDrawPriority");
            chevronPass = true;
        }

        if (properties.containsKey("centerEndWidth")) {
            chevronProperties.put("endWidth", properties.get("centerEndWidth"));
            properties.remove("centerEndWidth");
            chevronProperties.put("scaleStart", properties.get("scaleStart"));
            chevronProperties.put("scaleEnd", properties.get("scaleEnd"));
            chevronPass = true;
        }

        if (properties.containsKey("centerTexture")) {
            chevronProperties.put("texture", properties.get("centerTexture"));
            properties.remove("centerTexture");
            chevronPass = true;
        }

        if (properties.containsKey("centerTextureScale")) {
            chevronProperties.put("textureScale", properties.get("centerTextureScale"));
            properties.remove("centerTextureScale");
            chevronPass = true;
        }

        // Null when only case or center keys were present, even if those passes have content;
        // getLineStyles then styles nothing.
        if (properties.isEmpty()) {
            passes = null;
        }
        else {
            // if the road has oneway overlay and doesnt have a chevron color, use the case color for it
            if (properties.containsKey("onewayOverlay") && properties.get("onewayOverlay").equalsIgnoreCase("on") && !properties.containsKey("chevronColor") && caseProperties.containsKey("color")) {
                properties.put("chevronColor", caseProperties.get("color"));
            }
            // Pass order is base, case, center; getLineStyles relies on this order when it syncs
            // fades.
            passes.add(properties);
            if (casePass) {
                passes.add(caseProperties);
            }
            if (chevronPass) {
                passes.add(chevronProperties);
            }
        }

        return passes;
    }

    /**
     * Depth-first merge: a matching child's properties are put after its parent's, so deeper
     * selectors override the same keys, and later siblings override earlier ones. The root's own
     * selector is never tested. The result is empty when nothing matches.
     */
    private StyleProperties mergeMatchingAreaProperties(AreaFeatureProperties key, ChainNode node) {
        StyleProperties props = new StyleProperties();

        if (node.getStyleProperties() != null) {
            props.putAll(node.getStyleProperties());
        }

        for (ChainNode subnode: node.getChildren()) {
            if (subnode.getSelector().matchAreaProperties(key)) {
                props.putAll(mergeMatchingAreaProperties(key, subnode));
            }
        }

        return props;
    }

    private StyleProperties mergeMatchingLabelProperties(LabelFeatureProperties key, ChainNode node) {
        StyleProperties props = new StyleProperties();

        if (node.getStyleProperties() != null) {
            props.putAll(node.getStyleProperties());
        }

        for (ChainNode subnode: node.getChildren()) {
            if (subnode.getSelector().matchLabelProperties(key)) {
                props.putAll(mergeMatchingLabelProperties(key, subnode));
            }
        }



        return props;
    }

    private StyleProperties mergeMatchingLinearLabelProperties(LinearLabelFeatureProperties key, ChainNode node) {
        StyleProperties props = new StyleProperties();

        if (node.getStyleProperties() != null) {
            props.putAll(node.getStyleProperties());
        }

        for (ChainNode subnode: node.getChildren()) {
            if (subnode.getSelector().matchLinearLabelProperties(key)) {
                props.putAll(mergeMatchingLinearLabelProperties(key, subnode));
            }
        }

        return props;
    }

    /**
     * Perform a lookup into the selector chain and merge all matching properties
     */
    private StyleProperties mergeMatchingLinearProperties(LinearFeatureProperties key, ChainNode node) {
        StyleProperties props = new StyleProperties();

        if (node.getStyleProperties() != null) {
            props.putAll(node.getStyleProperties());
        }

        for (ChainNode subnode: node.getChildren()) {
            if (subnode.getSelector().matchlLinearProperties(key)) {
                props.putAll(mergeMatchingLinearProperties(key, subnode));
            }
        }

        return props;
    }

    /**
     * Build the selector tree from the given rules
     */
    private void populateSelectorChain(List<Rule> rules, ChainNode nodes) {
        // Rules that share a selector prefix share nodes, with equality from Selector.equals. A
        // rule with no selectors merges into the root and so applies to every feature of that
        // kind.
        for (Rule rule : rules) {

            Selector[] selectorChain = rule.getSelectors();

            ChainNode currentNode = nodes;

            // For each rule, iterate over it's selectors and look for a child node
            // with a corresponding selector to the one currently being iterated over,
            // create one if none is found
            for (Selector selector : selectorChain) {
                ChainNode sibling = null;
                for (ChainNode siblingSelector : currentNode.getChildren()) {
                    if (siblingSelector.getSelector().equals(selector)) {
                        sibling = siblingSelector;
                        break;
                    }
                }

                if (sibling == null) {
                    sibling = new ChainNode(selector);
                    currentNode.addChild(sibling);
                }

                currentNode = sibling;
            }

            // Add the rule's properties to the end of the chain
            currentNode.mergeStyleProperties(rule.getProperties());
        }

    }

    /**
     * Counts distinct property sets; label styles are counted once even when shared by point and
     * linear labels.
     */
    private int stylesInUse() {
        return areaPropertiesMap.size() + labelPropertiesMap.size() + linePropertiesMap.size();
    }

    /**
     * Two-level cache: the feature key maps to a style, and the merged properties map to a style,
     * so features that resolve to equal properties share one AreaStyle instance. Returns null when
     * no rule matches, and that result is not cached, so the merge is repeated on each such call.
     */
    public AreaStyle getAreaStyle(AreaFeatureProperties key) {
        AreaStyle finalStyle = areaStyleMap.get(key);

        if (finalStyle == null) {

            StyleProperties props = mergeMatchingAreaProperties(key, areaSelectorChain);

            if (props.isEmpty()) {
                finalStyle = null;
            }
            else {

                finalStyle = areaPropertiesMap.get(props);

                // See if we have already computed the final style properties for this set of properties.  If so, no need to remake all the properties
                if (finalStyle != null) {
                    // putIfAbsent makes concurrent callers for the same key return the first
                    // stored instance.
                    AreaStyle existingStyle = areaStyleMap.putIfAbsent(key, finalStyle);

                    if (existingStyle != null) {
                        finalStyle = existingStyle;
                    }
                }
                else {
                    // Need to make the properties and store them
                    finalStyle = new AreaStyle(props);

                    // Since this is a new area style, load it's texture as well
                    if (finalStyle.isTextured()) {
                        // Textures are attached only when the style is first built, so the name
                        // must already be in textureMap; later map changes do not reach cached
                        // styles.
                        finalStyle.setTexture(textureMap.get(finalStyle.getTextureName()));
                    }
                    
                    areaPropertiesMap.put(props, finalStyle);

                    // finally (try to) put the style into the final live style map

                    AreaStyle nowStyle = areaStyleMap.putIfAbsent(key, finalStyle);

                    String s = "There are now " + stylesInUse() + " unique styles in use.";

					if (nowStyle != null) {
						finalStyle = nowStyle;
					}
                }
            }
        }

        return finalStyle;
    }

	/**
	 * Calculate the color for the desired background level
	 *  (either matching the exact zoom) or a linear interpolated version between the two nearest neighbors
	 */
	public Color4 getBackground(float zoom) {
		Integer before = null;
		Integer after = null;

		try {
			// Nearest configured level at or below the integer part of zoom. Any exception leaves
			// the bound null, falling back to the other bound or the default.
			before = (Integer) backgroundColors.floorKey((int) Math.floor(zoom));
		} catch (Exception e) {
		}

		try {
			// Searches from floor(zoom) + 1, so even at an exact configured level the upper bound
			// is strictly above it.
			after = (Integer) backgroundColors.ceilingKey((int) Math.floor(zoom) + 1);
		} catch (Exception e) {
		}

		Color4 c;

		if ((before == null) && (after == null)) {
			c = DEFAULT_BACKGROUND_COLOR;
		}
		else if (before == null) {
			c = (Color4) backgroundColors.get(after);
		}
		else if (after == null) {
			c = (Color4) backgroundColors.get(before);
		}
		else {
			// Lerp along between between the 2 known levels. Note this won't extrapolate
			// but will find the nearest 2 levels below and above the requested level if they exist

			float d = (float) after - (float) before;   // difference in zoom levels
			// Example: levels 10 and 12, zoom 10.5: d = 2, a1 = 1 - 0.25 = 0.75, a2 = 0.25. At
			// zoom 10 exactly, a1 = 1 and the lower color is returned unchanged.
			float a1 = 1.0f - ((zoom - (float) before) / d);    // weight of the zoom level below
			float a2 = 1.0f - a1;   // weight of the zoom level above

			Color4 c1 = (Color4) backgroundColors.get(before);
			Color4 c2 = (Color4) backgroundColors.get(after);

			c = new Color4(c1.r * a1 + c2.r * a2,
					c1.g * a1 + c2.g * a2,
					c1.b * a1 + c2.b * a2,
					c1.a * a1 + c2.a * a2);
		}

        // Scales RGB only, alpha untouched; no clamping is done here, so a multiplier above 1 can
        // push channels past 1.0.
        if (contrastOverride != 1.0f) {
            c = new Color4(c.r * contrastOverride,
                    c.g * contrastOverride,
                    c.b * contrastOverride,
                    c.a);
        }

		return c;
	}

    /**
     * Same caching scheme as getAreaStyle, minus texture loading.
     */
    public LabelStyle getLabelStyle(LabelFeatureProperties key) {
		LabelStyle finalStyle = labelStyleMap.get(key);

		if (finalStyle == null) {

			StyleProperties props = mergeMatchingLabelProperties(key, labelSelectorChain);

            if (props.isEmpty()) {
                finalStyle = null;
            }
            else {
				finalStyle = labelPropertiesMap.get(props);

				// See if we have already computed the final style properties for this set of properties.  If so, no need to remake all the properties
				if (finalStyle != null) {
					LabelStyle existingStyle = labelStyleMap.putIfAbsent(key, finalStyle);

					if (existingStyle != null) {
						finalStyle = existingStyle;
					}
				}
				else {
					// Need to make the properties and store them
					finalStyle = new LabelStyle(props);
					labelPropertiesMap.put(props, finalStyle);

					LabelStyle nowStyle = labelStyleMap.putIfAbsent(key, finalStyle);

                    String s = "There are now " + stylesInUse() + " unique styles in use.";

					if (nowStyle != null) {
						finalStyle = nowStyle;
					}
				}
			}
		}
		return finalStyle;
	}

    /**
     * Returns only passes whose display is on, so the cached list can be empty; null when no base
     * properties remain after the multi-pass split.
     */
    public List<LineStyle> getLineStyles(LinearFeatureProperties key) {
        List<LineStyle> finalStyles = linearStyleMap.get(key);

        if (finalStyles == null) {
            StyleProperties props = mergeMatchingLinearProperties(key, linearSelectorChain);
            ArrayList<StyleProperties> expandedProps = generateMultiPassProperties(props);

            if (expandedProps == null) {
                finalStyles = null;
            }
            else {
				List<LineStyle> stylesToDraw = new ArrayList<LineStyle>();
				boolean fades = false;
				LineStyle lastPass = null;

				for (StyleProperties p : expandedProps) {
					LineStyle existingStyle = linePropertiesMap.get(p);

					// See if we have already computed the final style properties for this set of properties.  If so, no need to remake all the properties
					if (existingStyle != null) {
						if (existingStyle.getDisplay()) {
							stylesToDraw.add(existingStyle);
						}

                        // Once any pass fades, later passes are treated as fading; a reused cached
                        // style keeps its own fade range.
                        if (!fades) {
                            fades = existingStyle.shouldFade();
                        }
                        lastPass = existingStyle;
					}
					else {
						// Need to make the properties and store them
						LineStyle newLineStyle = new LineStyle(p);

						// Since this style is new, see if it has a texture and load it now
						if (newLineStyle.isTextured()) {
							newLineStyle.setTexture(textureMap.get(newLineStyle.getTextureName()));
						}

						// Sync the line fade properties if the case or chevron are set
						if (fades) {
							// New case and center passes copy the fade range of the last displayed
							// pass, or of the previous pass when none is displayed, so the stacked
							// path fades together. The copy is stored with the
							// cached style and reused by later features.
							LineStyle fadeSource = stylesToDraw.isEmpty() ? lastPass : stylesToDraw.get(stylesToDraw.size() - 1);
							newLineStyle.setFadeStart(fadeSource.getFadeStart());
							newLineStyle.setFadeEnd(fadeSource.getFadeEnd());
						}
                        else {
                            fades = newLineStyle.shouldFade();
                        }

						linePropertiesMap.put(p, newLineStyle);
						lastPass = newLineStyle;

						if (newLineStyle.getDisplay()) {
							stylesToDraw.add(newLineStyle);
						}


						String s = "There are now " + stylesInUse() + " unique styles in use.";
					}
				}

				// If another thread stored a list first, that list is returned instead of this
				// one.
				finalStyles = linearStyleMap.putIfAbsent(key, stylesToDraw);

				if (finalStyles == null) {
					finalStyles = stylesToDraw;
				}
			}
        }

        return finalStyles;
    }

    public LabelStyle getLinearLabelStyle(LinearLabelFeatureProperties key) {
        LabelStyle finalStyle = linearLabelStyleMap.get(key);

        if (finalStyle == null) {

            // Uses the same rule tree as point labels but matches with matchLinearLabelProperties.
            StyleProperties props = mergeMatchingLinearLabelProperties(key, labelSelectorChain);

            if (props.isEmpty()) {
                finalStyle = null;
            }
            else {
				finalStyle = labelPropertiesMap.get(props);

				// See if we have already computed the final style properties for this set of properties.  If so, no need to remake all the properties
				if (finalStyle != null) {
					LabelStyle existingStyle = linearLabelStyleMap.putIfAbsent(key, finalStyle);

					if (existingStyle != null) {
						finalStyle = existingStyle;
					}
				}
				else {
					// Need to make the properties and store them
					finalStyle = new LabelStyle(props);
					labelPropertiesMap.put(props, finalStyle);

					LabelStyle nowStyle = linearLabelStyleMap.putIfAbsent(key, finalStyle);

                    String s = "There are now " + stylesInUse() + " unique styles in use.";

					if (nowStyle != null) {
						finalStyle = nowStyle;
					}
				}
			}
		}

        return finalStyle;
    }

	/**
	 * Returns the live map, not a copy.
	 */
	public Map getTextureMap() {
		return textureMap;
	}

	/**
	 * Keys must be Integer zoom levels and values Color4; getBackground casts both. The map is
	 * kept by reference.
	 */
	public void setBackgroundColors(NavigableMap backgroundColors) {
		this.backgroundColors = backgroundColors;
	}

    /**
     * Set the multiplier applied to the background color channels; 1 leaves the color unchanged
     */
    public void setContrastOverride(float contrastOverride) {
        this.contrastOverride = contrastOverride;
    }

	/**
	 * Styles already built keep the textures they were given.
	 */
	public void setTextureMap(Map textureMap) {
		this.textureMap = textureMap;
	}

    /**
     * Adds an empty LoadedTexture for each new name; existing entries and duplicate names are left
     * alone.
     */
    public void setupTextureList(List<String> textureList) {
        for (String texName : textureList) {
            if (!textureMap.containsKey(texName)) {
                textureMap.put(texName, new TextureLoader.LoadedTexture());
            }
        }
    }
}
