/*
 * Holds the settings used to draw a piece of text: size, weight, halo, text and halo colours,
 * offsets, character and line spacing, wrap width, alignment, transform, style and fitted
 * placement. It is built either from field defaults or from a StyleProperties map, whose keys are
 * the element name followed by a property name, with each missing key falling back to the same
 * default. Four nested enums turn lowercase strings into constants through fromString. Colours are
 * stored twice, as a hex string and as a Color4, and only the map constructor fills both from one
 * source.
 */
package com.solviren.android.style;

import com.solviren.android.scene.Color4;

/**
 * Defines the values associated with text.
 */
public class TextProperties
{

   public enum TextStyle
   {
      REGULAR("regular"),
      ITALIC("italic");


      private String style;

      TextStyle(String style)
      {
         this.setStyle(style);
      }

      /**
       * Matches with equalsIgnoreCase, so "Italic" finds ITALIC, unlike the other three enums.
       * Returns null when nothing matches, including for a null query.
       */
      public static TextStyle fromString(String queryStyle)
      {
         for (TextStyle textStyle : TextStyle.values())
         {
            if (textStyle.style.equalsIgnoreCase(queryStyle))
            {
               return textStyle;
            }
         }
         return null;
      }

      /**
       * The string belongs to the shared enum constant, so changing it changes what every later
       * fromString call matches.
       */
      public final void setStyle(String style)
      {
         this.style = style;
      }
   }

   public enum TextTransform
   {
      NONE("none"),
      UPPERCASE("uppercase"),
      LOWERCASE("lowercase");

      private String transform;

      TextTransform(String transform)
      {
         this.setTransform(transform);
      }

      /**
       * Matching is exact and case-sensitive: "uppercase" finds UPPERCASE, but "Uppercase" returns
       * null.
       */
      public static TextTransform fromString(String queryTransform)
      {
         for (TextTransform textTransform : TextTransform.values())
         {
            if (textTransform.transform.equals(queryTransform))
            {
               return textTransform;
            }
         }
         return null;
      }

      public final void setTransform(String transform)
      {
         this.transform = transform;
      }
   }

   public enum HorizontalAlignment
   {
      LEFT("left"), RIGHT("right"), CENTER("center");

      private String alignment;

      HorizontalAlignment(String alignment)
      {
         this.setAlignment(alignment);
      }

      /**
       * Case-sensitive like TextTransform, so "Left" returns null rather than LEFT.
       */
      public static HorizontalAlignment fromString(String queryAligmnent)
      {
         for (HorizontalAlignment halign : HorizontalAlignment.values())
         {
            if (halign.alignment.equals(queryAligmnent))
            {
               return halign;
            }
         }
         return null;
      }

      public final void setAlignment(String alignment)
      {
         this.alignment = alignment;
      }
   }


   public enum VerticalAlignment
   {
      /**
       * CENTER here and HorizontalAlignment.CENTER are separate constants of different types,
       * although both map to "center".
       */
      TOP("top"), BOTTOM("bottom"), CENTER("center");

      private String alignment;

      VerticalAlignment(String alignment)
      {
         this.setAlignment(alignment);
      }

      public static VerticalAlignment fromString(String queryAlignment)
      {
         for (VerticalAlignment valign : VerticalAlignment.values())
         {
            if (valign.alignment.equals(queryAlignment))
            {
               return valign;
            }
         }
         return null;
      }

      public final void setAlignment(String alignment)
      {
         this.alignment = alignment;
      }
   }

   /**
    * These initial values match the fallbacks in the map constructor, and the no-argument
    * constructor relies on them as its defaults.
    */
   private float textSize = 12.0f;
   private float textWeight = 3.0f;
   private float haloSize = 0.0f;
   private String hexTextColor = "#000000ff";
   private Color4 textColor = new Color4(0f, 0f, 0f, 1f);
   private String hexHaloColor = "#00000000";
   private Color4 haloColor = new Color4(0f, 0f, 0f, 0f);
   private float offsetX = 0.0f;
   private float offsetY = 0.0f;
   private float charSpace = 0.0f;
   private float lineSpace = 0.0f;
   private float wrapWidth = 0.0f;
   private HorizontalAlignment halign = HorizontalAlignment.CENTER;
   private VerticalAlignment valign = VerticalAlignment.CENTER;
   /**
    * Kept equal to fittedPlacementTolerance > 0 by both the map constructor and
    * setFittedPlacementTolerance.
    */
   private boolean fittedPlacement;
   private float fittedPlacementTolerance = 0.0f;
   /**
    * @see {@link TextTransform}
    */
   private TextTransform transform;
   /**
    * @see {@link TextStyle}
    */
   private TextStyle textStyle;

   /**
    * Leaves textStyle null, whereas the map constructor defaults it to REGULAR.
    */
   public TextProperties()
   {
      setTransform(TextTransform.NONE);
      this.fittedPlacement = false;
   }



   /**
    * Keys are formed by plain concatenation with no separator: an elementName of "label." looks up
    * "label.textSize". Numeric values go through Float.parseFloat, which throws
    * NumberFormatException for text that is not a number.
    */
   public TextProperties(StyleProperties style, String elementName)
   {
      if (style.containsKey(elementName + "textSize"))
      {
         textSize = Float.parseFloat(style.get(elementName + "textSize"));
      }
      else
      {
         textSize = 12.0f;
      }
      if (style.containsKey(elementName + "textWeight"))
      {
         textWeight = Float.parseFloat(style.get(elementName + "textWeight"));
      }
      else
      {
         textWeight = 3.0f;
      }
      if (style.containsKey(elementName + "haloSize"))
      {
         haloSize = Float.parseFloat(style.get(elementName + "haloSize"));
      }
      else
      {
         haloSize = 0.0f;
      }

      if (style.containsKey(elementName + "color"))
      {
         // The raw hex string is kept alongside the parsed Color4, so getHexTextColor returns
         // exactly the text found in the map.
         this.hexTextColor = style.get(elementName + "color");
         textColor = StyleUtilities.getColor4FromHex(this.hexTextColor);
      }
      else
      {
         // #000000FF
         this.hexTextColor = "#000000ff";
         textColor = new Color4(0f, 0f, 0f, 1f);
      }
      if (style.containsKey(elementName + "haloColor"))
      {
         this.hexHaloColor = style.get(elementName + "haloColor");
         haloColor = StyleUtilities.getColor4FromHex(this.hexHaloColor);
      }
      else
      {
         // #00000000
         this.hexHaloColor = "#00000000";
         haloColor = new Color4(0f, 0f, 0f, 0f);
      }
      // Offsets come from the short keys "dx" and "dy", not from names matching the fields.
      if (style.containsKey(elementName + "dx"))
      {
         offsetX = Float.parseFloat(style.get(elementName + "dx"));
      }
      else
      {
         offsetX = 0.0f;
      }
      if (style.containsKey(elementName + "dy"))
      {
         offsetY = Float.parseFloat(style.get(elementName + "dy"));
      }
      else
      {
         offsetY = 0.0f;
      }
      if (style.containsKey(elementName + "charSpace"))
      {
         charSpace = Float.parseFloat(style.get(elementName + "charSpace"));
      }
      else
      {
         charSpace = 0.0f;
      }
      if (style.containsKey(elementName + "lineSpace"))
      {
         lineSpace = Float.parseFloat(style.get(elementName + "lineSpace"));
      }
      else
      {
         lineSpace = 0.0f;
      }
      if (style.containsKey(elementName + "wrapWidth"))
      {
         wrapWidth = Float.parseFloat(style.get(elementName + "wrapWidth"));
      }
      else
      {
         wrapWidth = 0.0f;
      }
      if (style.containsKey(elementName + "halign"))
      {
         // A key that is present but holds an unmatched value such as "Left" leaves halign null,
         // not CENTER. The same holds for valign, transform and textStyle below.
         this.halign = HorizontalAlignment.fromString(style.get(elementName + "halign"));
      }
      else
      {
         this.halign = HorizontalAlignment.CENTER;
      }
      if (style.containsKey(elementName + "valign"))
      {
         this.valign = VerticalAlignment.fromString(style.get(elementName + "valign"));
      }
      else
      {
         this.valign = VerticalAlignment.CENTER;
      }

      if (style.containsKey(elementName + "transform"))
      {
         this.setTransform(TextTransform.fromString(style.get(elementName + "transform")));
      }
      else
      {
         this.setTransform(TextTransform.NONE);
      }
      // The tolerance is read from the key "fittingTolerance", not from the field name.
      if (style.containsKey(elementName + "fittingTolerance"))
      {
         this.fittedPlacementTolerance = Float.parseFloat(style.get(elementName + "fittingTolerance"));
      }
      else
      {
         this.fittedPlacementTolerance = 0.0f;
      }
      // For example, "2.5" turns fitted placement on, while "0" or "-1" leaves it off.
      this.fittedPlacement = (this.fittedPlacementTolerance > 0.0f);

      if (style.containsKey(elementName + "textStyle"))
      {
         this.setTextStyle(TextStyle.fromString(style.get(elementName + "textStyle")));
      }
      else
      {
         this.setTextStyle(TextStyle.REGULAR);
      }
   }

   public float getCharacterSpacing()
   {
      return charSpace;
   }

   public float getFittedPlacementTolerance()
   {
      // Gives 0 whenever fitted placement is off, so a stored tolerance of -1 reads back as 0.
      return (fittedPlacement == true) ? fittedPlacementTolerance : 0.0f;
   }

   public Color4 getHaloColor()
   {
      return haloColor;
   }

   public float getHaloSize()
   {
      return haloSize;
   }

   public String getHexHaloColor()
   {
      return hexHaloColor;
   }

   public String getHexTextColor()
   {
      return hexTextColor;
   }

   public HorizontalAlignment getHorizontalAlignment()
   {
      return halign;
   }

   public float getLineSpacing()
   {
      return lineSpace;
   }

   public float getOffsetX()
   {
      return offsetX;
   }

   public float getOffsetY()
   {
      return offsetY;
   }

   public Color4 getTextColor()
   {
      return textColor;
   }

   /**
    * @return {@link TextProperties#textSize}
    */
   public float getTextSize()
   {
      return textSize;
   }

   public TextStyle getTextStyle()
   {
      return textStyle;
   }

   public float getTextWeight()
   {
      return textWeight;
   }

   public TextTransform getTransform()
   {
      return transform;
   }

   public VerticalAlignment getVerticalAlignment()
   {
      return valign;
   }

   /**
    * @return {@link TextProperties#wrapWidth}
    */
   public float getWrapWidth()
   {
      return wrapWidth;
   }

   public boolean hasFittedPlacement()
   {
      return fittedPlacement;
   }

   /**
    * @param spaceWidth
    *           {@link TextProperties#charSpace}
    */
   public void setCharacterSpacing(float spaceWidth)
   {
      this.charSpace = spaceWidth;
   }

   /**
    * Recomputes the flag from the new value: 3.0 turns fitted placement on, and 0 turns it off
    * again.
    */
   public void setFittedPlacementTolerance(float fittedPlacementTolerance)
   {
      this.fittedPlacementTolerance = fittedPlacementTolerance;
      this.fittedPlacement = this.fittedPlacementTolerance > 0.0f;
   }

   /**
    * Only the Color4 changes; getHexHaloColor keeps returning the earlier hex string until
    * setHexHaloColor is also called.
    */
   public void setHaloColor(Color4 halo)
   {
      this.haloColor = halo;
   }

   /**
    * @param haloSize
    *           {@link TextProperties#haloSize}
    */
   public void setHaloSize(float haloSize)
   {
      this.haloSize = haloSize;
   }

   /**
    * Does not parse the string, so getHaloColor still returns the previous Color4.
    */
   public void setHexHaloColor(String hexHaloColor)
   {
      this.hexHaloColor = hexHaloColor;
   }

   public void setHexTextColor(String hexTextColor)
   {
      this.hexTextColor = hexTextColor;
   }

   public void setHorizontalAlignment(HorizontalAlignment halign)
   {
      this.halign = halign;
   }

   /**
    * @param lineSpacing
    *           {@link TextProperties#lineSpace}
    */
   public void setLineSpacing(float lineSpacing)
   {
      this.lineSpace = lineSpacing;
   }

   /**
    * @param offsetX
    *           {@link TextProperties#offsetX}
    */
   public void setOffsetX(float offsetX)
   {
      this.offsetX = offsetX;
   }

   /**
    * @param offsetY
    *           {@link TextProperties#offsetY}
    */
   public void setOffsetY(float offsetY)
   {
      this.offsetY = offsetY;
   }

   /**
    * The hex form from getHexTextColor is not updated; callers that read both forms must set both.
    */
   public void setTextColor(Color4 text)
   {
      this.textColor = text;
   }

   /**
    * @param textSize
    *           {@link TextProperties#textSize}
    */
   public void setTextSize(float textSize)
   {
      this.textSize = textSize;
   }

   /**
    * Accepts null, which is also what fromString returns for an unrecognised style.
    */
   public void setTextStyle(TextStyle textStyle)
   {
      this.textStyle = textStyle;
   }

   public void setTextWeight(float weight)
   {
      this.textWeight = weight;
   }

   /**
    * Both constructors route the transform through this setter, so every transform assignment
    * passes through here.
    */
   public void setTransform(TextTransform transform)
   {
      this.transform = transform;
   }

   public void setVerticalAlignment(VerticalAlignment valign)
   {
      this.valign = valign;
   }

   /**
    * @param wrapWidth
    *           {@link TextProperties#wrapWidth}
    */
   public void setWrapWidth(float wrapWidth)
   {
      this.wrapWidth = wrapWidth;
   }
}
