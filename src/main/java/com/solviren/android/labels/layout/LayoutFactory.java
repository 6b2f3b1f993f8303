package com.solviren.android.labels.layout;

import com.solviren.android.fonts.CharMetrics;
import com.solviren.android.fonts.FreeType;
import com.solviren.android.fonts.StringMetrics;
import com.solviren.android.geo.TileInfo;
import com.solviren.android.geometry.Vector2;
import com.solviren.android.labels.FontOptions;
import com.solviren.android.labels.IconAtlas;
import com.solviren.android.labels.IconMetrics;
import com.solviren.android.mapquest3d.Geo;
import com.solviren.android.style.LabelFeatureProperties;
import com.solviren.android.style.LabelStyle;
import com.solviren.android.style.MapStyler;
import com.solviren.android.style.TextProperties;

import java.util.Iterator;
import java.util.Locale;
import java.util.Scanner;

/**
 * Factory class for laying out text and other composite graphics objects. The intended use of this
 * factory class is to build layout nodes of various types and add them to a layout composite.
 */
public class LayoutFactory
{
    /** Font cache associated with this render state. */
    private FreeType m_freetype;
    
    /** Style factory used for looking up label styles. */
    private MapStyler m_styler;
    
    /** Icon atlas used for looking up icon metrics. */
    private IconAtlas m_atlas;
    
    private TileInfo m_tile;    // tile that this layout corresponds to.
    
    /**
     * Constructor.
     * 
     * @param tile The tile that this layout corresponds to.
     * @param styler The styler implementation used for querying label styles.
     * @param freetype Font cache associated with this render state.
     * @param atlas Icon atlas used for looking up icon metrics.
     */
    public LayoutFactory(TileInfo tile, MapStyler styler, FreeType freetype, IconAtlas atlas) {
        m_tile = tile;
        m_styler = styler;        
        m_freetype = freetype;
        m_atlas = atlas;
    }

    /**
     * Creates a layout that corresponds to the specified string of words.
     * 
     * @param metric The string metrics to be used for looking up individual glyphs.
     * @param scale The font size normalized as a fraction of 64.
     * @param spacing The horizontal spacing between the letters.
     * 
     * @return A layout node containing the string of words.
     */
    private RowNode getStringLayout(StringMetrics metric, float scale, float spacing)
    {
        RowNode word = new RowNode(spacing);
        
        // For now, we approximate the height with metric and then factor in scaling
        float half_height = metric.getLineHeight() * scale * 0.5f * 0.75f;
        // x starts inverted so the letters set the width. y starts at ±half_height and can only
        // grow.
        word.setMin(new Vector2(Float.MAX_VALUE, -half_height));
        word.setMax(new Vector2(-Float.MAX_VALUE, half_height));

        // Each letter becomes a quad node; only the first one is flagged as the first character.
        boolean firstCharacter = true;
        for (Iterator ii = metric.getCharacters().iterator(); ii.hasNext();)
        {
            CharMetrics character = (CharMetrics) ii.next();
            word.addChild(new QuadNode(
                new Vector2(0.0f, 0.0f), 
                character,
                scale, 
                firstCharacter));
            firstCharacter = false;
        }
        return word;
    }

    /**
     * Creates a layout node corresponding to an object with text and graphics positioned in the
     * style's specified alignment and order. This function returns either a CompositeNode or
     * CollisionDecorator object that contains a hierarchy of layout objects that is used to lay out
     * primitives on the screen.
     * 
     * @param props label properties from the current tile's geoPB data.
     * @param style The label style used for looking up icons and text properties.
     * 
     * @return a CompositeNode or CollisionDecorator object placed on the origin.
     */
    public ILabelLayout getLabelLayout(Geo.label_properties props, LabelStyle style)
    {
        CompositeNode layout = new CompositeNode();

        // attempt to layout icon if we have icon information loaded
        String icon_name = style.getIconName();
        // The icon is skipped when there is no atlas, no icon name, or no metrics. Metrics with a
        // pageID of 0 or less come back as null.
        if (m_atlas != null && icon_name != null && icon_name.length() > 0)
        {
            IconMetrics iconMetrics = m_atlas.getIconMetrics(icon_name);
            if (iconMetrics != null)
            {
                QuadNode quad_node = new QuadNode(
                    new Vector2(style.getIconOffsetX(), style.getIconOffsetY()),
                    iconMetrics
                );
                
                // if only one collision box is set, we want the icon
                // to contribute to the box as well.
                if (style.getCollisionMode() != LabelStyle.CollisionMode.SINGLE_BOX)
                    quad_node.setCollisionBox(true);
                
                // in multi collision mode the icon gets its own collision decorator
                if (style.getCollisionMode() == LabelStyle.CollisionMode.MULTI_COLLISION) {
                    // The icon's decorator carries label id 0 and proximity 0, unlike the text
                    // decorators.
                    CollisionDecorator dec = new CollisionDecorator(quad_node, style.getDrawPriority(), 0, 0.0f);
                    layout.addChild(dec);
                }
                else
                    layout.addChild(quad_node);
            }
        }

        // add text components to the base layout
        for (int i=0; i<props.getTextElementsCount(); ++i)
        {
            String text = props.getTextElements(i).getText();

            TextProperties text_props = style.getTextProperties(i);
            if (text_props != null && text.length() > 0)
            {
                ILabelLayout text_node = getTextLayout(text, text_props);
                // The style offset replaces the offset the text layout was built with.
                text_node.setOffset(new Vector2(text_props.getOffsetX(), text_props.getOffsetY()));
                
                if (style.getCollisionMode() != LabelStyle.CollisionMode.SINGLE_BOX)
                    text_node.setCollisionBox(true);
                
                // if rendering with multiple collidables, each text node gets its own
                // collision decorator with the label id and repeat proximity.
                if (style.getCollisionMode() == LabelStyle.CollisionMode.MULTI_COLLISION) {
                    CollisionDecorator dec = new CollisionDecorator(
                        text_node, 
                        style.getDrawPriority(), 
                        props.getLabelId(), 
                        style.getRepeatProximity()
                    );
                    layout.addChild(dec);
                }
                else
                    layout.addChild(text_node);
            }
        }

        // set up a box for the entire label if using a single box
        if (style.getCollisionMode() == LabelStyle.CollisionMode.SINGLE_BOX) {
            layout.setCollisionBox(true);
        }
        
        // add the collision decorator with maximum proximity and the label's id
        // around the index.
        ILabelLayout returnNode = null;
        // In MULTI_COLLISION mode each child already carries its own decorator, so the composite
        // is returned bare. Any other mode wraps the whole label in one decorator.
        if (style.getCollisionMode() == LabelStyle.CollisionMode.MULTI_COLLISION) {
            returnNode = layout;
        }
        else {
            returnNode = new CollisionDecorator(
                layout, 
                style.getDrawPriority(), 
                props.getLabelId(), 
                style.getRepeatProximity()
            );
        }
        
        return returnNode;
    }
    
    /** Returns a composite of the geo labels in the given pointLabelProperties
     * structure.
     *
     * @param plp point label properties structure from protobuf object.
     */
    public ILabelLayout getPointLabelLayout(Geo.point_label_properties plp)
    {
        ILabelLayout composite = null;
        
        // adds components of the point label properties structure into
        // the composite storage.
        boolean usingSingleBox = true;
        float proximity = 0.0f;
        // The combined label takes the lowest draw priority and the largest repeat proximity of
        // the labels it combines.
        int priority = Integer.MAX_VALUE;
        for (Iterator ii=plp.getLabelsList().iterator(); ii.hasNext(); ) 
        {
            Geo.label_properties lp = (Geo.label_properties)ii.next();
            LabelFeatureProperties fp = new LabelFeatureProperties(lp, m_tile.zoomLevel);
            LabelStyle style = m_styler.getLabelStyle(fp);

            if (style != null && style.getDisplay())
            {
                // compute priority and proximity information from these labels
                int curr_priority = style.getDrawPriority();
                priority = Math.min(priority, curr_priority);
                int labelID = lp.getLabelId();
                
                // update other subcollidable values for each label 
                proximity = Math.max(proximity, style.getRepeatProximity());
                // Once any label uses MULTI_COLLISION, the combined layout is not wrapped in a
                // single decorator.
                if (style.getCollisionMode() == LabelStyle.CollisionMode.MULTI_COLLISION)
                    usingSingleBox = false;
                
                // add into composite or composite label
                if (composite == null)
                    composite = getLabelLayout(lp, style);
                else {
                    CompositeNode new_composite = new CompositeNode();
                    // build layout for previous component
                    ILabelLayout prev_layout = composite;
                    // The previous layout is placed so its max x lands at -0.1, and the next one
                    // so its min x lands at +0.1. This leaves a gap of 0.2 at x=0. Example: a
                    // previous max.x of 40 gives an offset of -40.1.
                    prev_layout.setOffset(new Vector2(-(composite.getMax().x + 0.1f), 0.0f));
                    new_composite.addChild(prev_layout);
                    
                    // position next component
                    ILabelLayout next_layout = getLabelLayout(lp, style);
                    next_layout.setOffset(new Vector2(-next_layout.getMin().x + 0.1f, 0.0f));
                    new_composite.addChild(next_layout);
                    
                    if (usingSingleBox) {
                        // The decorator uses the second label's id, together with the combined
                        // priority and proximity.
                        CollisionDecorator d = new CollisionDecorator(
                            new_composite, priority, labelID, proximity
                        );
                        composite = d;
                    }
                    else
                        composite = new_composite;

                    // Only the first two displayed labels are combined. Any further labels are
                    // ignored.
                    break; // only the first two displayed labels are combined
                }
            }
        }

        // if no label properties were available in the plp buffer, composite will
        // remain null. Clients of this function should take care of this.
        return composite;
    }

    /**
     * Creates a layout that corresponds to multiple lines of text.
     * 
     * @param text The label text.
     * @param props The text properties used for laying out the text.
     * @return Returns a layout node of multiple lines of text.
     */
    public ILabelLayout getTextLayout(String text, TextProperties props)
    {
        // modify the case of the text before retrieving layout information
        switch (props.getTransform()) {
            // Locale.US keeps the case mapping independent of the device locale. Turkish, for
            // example, would map 'i' to a dotted capital.
            case UPPERCASE: text = text.toUpperCase(Locale.US); break;
            case LOWERCASE: text = text.toLowerCase(Locale.US); break;
            default:break;
        }

        CompositeNode column = new ColumnNode(props.getVerticalAlignment(), props.getLineSpacing());

        // Example: a text size of 32 gives a scale of 0.5.
        float size = props.getTextSize() / 64.0f; // normalised text size as a fraction of 64
        
        // if text wrapping turned on (specified by text-wrap parameter > 0)
        float wrap_width = props.getWrapWidth();
        if (wrap_width > 0)
        {
            // Break text into words and lay them out horizontally
            Scanner scanner = new Scanner(text);
            // The gap between words is 16 * size plus the character spacing. Example: a size of
            // 0.5 and a spacing of 1 give 9.
            RowNode row = new RowNode(props.getHorizontalAlignment(), 16.0f * size + props.getCharacterSpacing());
            while (scanner.hasNext())
            {
                LayoutNode word = getStringLayout(
                    m_freetype.getStringMetrics(scanner.next(), props.getTextWeight()),
                    size, 
                    props.getCharacterSpacing());

                // if the next word is wider than the remaining line width, wrap the text
                if (word.getWidth() > wrap_width && !row.empty()) {
                    column.addChild(row);
                    row = new RowNode(props.getHorizontalAlignment(), 16.0f * size + props.getCharacterSpacing());
                    wrap_width = props.getWrapWidth();
                }

                row.addChild(word);
                wrap_width = props.getWrapWidth() - row.getWidth();
            }
            // Scanner splits on whitespace. Blank text produces no rows and leaves the column
            // empty.
            if (!row.empty()) {
                column.addChild(row);
            }
        }

        // otherwise position the string horizontally
        else
        {
            RowNode row = getStringLayout(
                m_freetype.getStringMetrics(text, props.getTextWeight()),
                size, 
                props.getCharacterSpacing());
            row.setAlignment(props.getHorizontalAlignment());
            column.addChild(row);
        }

        return new TextDecorator(column, new FontOptions(props.getTextSize(), 
                                                         props.getTextWeight(), 
                                                         props.getHaloSize(), 
                                                         props.getTextColor(),
                                                         props.getHaloColor(), 
                                                         props.getTextStyle().equals(TextProperties.TextStyle.ITALIC)));
    }
}
