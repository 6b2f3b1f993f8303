/*
 * Holds the drawing settings for one line style, either read from a string property map with a
 * default for each missing key or set one at a time through the setters. Two methods turn a zoom
 * value into a result. getFadeAtZoom maps it to an opacity factor from 0 to 1 over the
 * fadeStart–fadeEnd range, and getWidthAtZoom maps it to a width between width and endWidth over
 * the scaleStart–scaleEnd range. shouldFade and shouldScale report whether each range is active.
 * equals and hashCode extend the superclass's comparison with every field declared here.
 */
package com.solviren.android.style;

import com.solviren.android.scene.Color4;
import com.solviren.android.scene.TextureLoader;

public class LineStyle extends RenderStyle {
    private Color4 chevronColor;
    private Color4 color;
    /**
     * A null value means no separate desaturated colour was set, and getDesatColor then returns
     * color instead.
     */
    private Color4 desatColor;
    /**
     * The width reached at scaleEnd; a value of positive zero turns zoom scaling off, both in
     * getWidthAtZoom and in shouldScale.
     */
    private float endWidth;
    /**
     * fadeStart and fadeEnd bound the zoom range over which the fade factor falls from 1 to 0;
     * equal values turn fading off.
     */
    private float fadeEnd;
    private float fadeStart;
    /**
     * scaleStart and scaleEnd bound the zoom range over which the width moves from width to
     * endWidth; equal values turn scaling off.
     */
    private float scaleEnd;
    private float scaleStart;
    /**
     * Both constructors start this as a new empty LoadedTexture, and equals compares it by
     * reference.
     */
    private TextureLoader.LoadedTexture texture;
    /**
     * Stays null unless a "texture" key is given, and isTextured depends on it alone.
     */
    private String textureName;
    private float textureScale;
    private float tintFactor;
    /**
     * Never read from the property map, so it stays false unless set directly; it still takes part
     * in equals and hashCode.
     */
    public boolean asTriangles;
    private boolean useOnewayOverlay;
    private float width;

    /**
     * All numbers start at zero except textureScale at 1, and both colours are opaque black. Here
     * tintFactor is 0, while the map constructor defaults it to 0.1.
     */
    public LineStyle() {
        this.textureName = null;
        this.texture = new TextureLoader.LoadedTexture();
        this.textureScale = 1.0F;
        this.color = new Color4(0.0F, 0.0F, 0.0F, 1.0F);
        this.desatColor = null;
        this.width = 0.0F;
        this.useOnewayOverlay = false;
        this.tintFactor = 0.0F;
        this.fadeStart = 0.0F;
        this.fadeEnd = 0.0F;
        this.scaleStart = 0.0F;
        this.scaleEnd = 0.0F;
        this.endWidth = 0.0F;
        this.chevronColor = new Color4(0.0F, 0.0F, 0.0F, 1.0F);
        this.asTriangles = false;
    }

    /**
     * Every key is optional. Numeric values go through Float.parseFloat, so a malformed value
     * throws NumberFormatException and construction fails. Colour values are hex strings converted
     * by StyleUtilities.
     */
    public LineStyle(StyleProperties propertyMap) {
        super(propertyMap);
        if (propertyMap.containsKey("texture")) {
            this.textureName = propertyMap.get("texture");
        }
        this.texture = new TextureLoader.LoadedTexture();
        if (propertyMap.containsKey("textureScale")) {
            this.textureScale = Float.parseFloat(propertyMap.get("textureScale"));
        } else {
            this.textureScale = 1.0F;
        }
        if (propertyMap.containsKey("color")) {
            this.color = StyleUtilities.getColor4FromHex(propertyMap.get("color"));
        } else {
            this.color = new Color4(0.0F, 0.0F, 0.0F, 1.0F);
        }
        if (propertyMap.containsKey("desatColor")) {
            this.desatColor = StyleUtilities.getColor4FromHex(propertyMap.get("desatColor"));
        } else {
            this.desatColor = null;
        }
        if (propertyMap.containsKey("width")) {
            this.width = Float.parseFloat(propertyMap.get("width"));
        } else {
            this.width = 0.0F;
        }
        this.useOnewayOverlay = false;
        // Only the value "on", in any letter case, enables the overlay; any other value, or a
        // missing key, leaves it off.
        if ((propertyMap.containsKey("onewayOverlay")) && (propertyMap.get("onewayOverlay").equalsIgnoreCase("on"))) {
            this.useOnewayOverlay = true;
        }
        if (propertyMap.containsKey("tintFactor")) {
            this.tintFactor = Float.parseFloat(propertyMap.get("tintFactor"));
        } else {
            // The default tint differs from the no-arg constructor's 0.
            this.tintFactor = 0.1F;
        }
        if (propertyMap.containsKey("chevronColor")) {
            this.chevronColor = StyleUtilities.getColor4FromHex(propertyMap.get("chevronColor"));
        } else {
            this.chevronColor = new Color4(0.0F, 0.0F, 0.0F, 1.0F);
        }
        if (propertyMap.containsKey("fadeStart")) {
            this.fadeStart = Float.parseFloat(propertyMap.get("fadeStart"));
        } else {
            this.fadeStart = 0.0F;
        }
        if (propertyMap.containsKey("fadeEnd")) {
            this.fadeEnd = Float.parseFloat(propertyMap.get("fadeEnd"));
        } else {
            this.fadeEnd = 0.0F;
        }
        if (propertyMap.containsKey("scaleStart")) {
            this.scaleStart = Float.parseFloat(propertyMap.get("scaleStart"));
        } else {
            this.scaleStart = 0.0F;
        }
        if (propertyMap.containsKey("scaleEnd")) {
            this.scaleEnd = Float.parseFloat(propertyMap.get("scaleEnd"));
        } else {
            this.scaleEnd = 0.0F;
        }
        if (propertyMap.containsKey("endWidth")) {
            this.endWidth = Float.parseFloat(propertyMap.get("endWidth"));
        } else {
            this.endWidth = 0.0F;
        }
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!super.equals(object)) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        LineStyle lineStyle = (LineStyle) object;
        if (this.chevronColor == null) {
            if (lineStyle.chevronColor != null) {
                return false;
            }
        } else if (!this.chevronColor.equals(lineStyle.chevronColor)) {
            return false;
        }
        if (this.color == null) {
            if (lineStyle.color != null) {
                return false;
            }
        } else if (!this.color.equals(lineStyle.color)) {
            return false;
        }
        if (this.desatColor == null) {
            if (lineStyle.desatColor != null) {
                return false;
            }
        } else if (!this.desatColor.equals(lineStyle.desatColor)) {
            return false;
        }
        // Floats are compared by bit pattern, so NaN equals NaN and 0.0 differs from -0.0. This
        // matches the floatToIntBits values that hashCode mixes in.
        if (Float.floatToIntBits(this.endWidth) != Float.floatToIntBits(lineStyle.endWidth)) {
            return false;
        }
        if (Float.floatToIntBits(this.fadeEnd) != Float.floatToIntBits(lineStyle.fadeEnd)) {
            return false;
        }
        if (Float.floatToIntBits(this.fadeStart) != Float.floatToIntBits(lineStyle.fadeStart)) {
            return false;
        }
        if (Float.floatToIntBits(this.scaleEnd) != Float.floatToIntBits(lineStyle.scaleEnd)) {
            return false;
        }
        if (Float.floatToIntBits(this.scaleStart) != Float.floatToIntBits(lineStyle.scaleStart)) {
            return false;
        }
        // Identity check: two styles holding separately created LoadedTexture objects are unequal
        // even when those objects hold the same data.
        if (this.texture != lineStyle.texture) {
            return false;
        }
        if (this.textureName == null) {
            if (lineStyle.textureName != null) {
                return false;
            }
        } else if (!this.textureName.equals(lineStyle.textureName)) {
            return false;
        }
        if (Float.floatToIntBits(this.textureScale) != Float.floatToIntBits(lineStyle.textureScale)) {
            return false;
        }
        if (Float.floatToIntBits(this.tintFactor) != Float.floatToIntBits(lineStyle.tintFactor)) {
            return false;
        }
        if (this.useOnewayOverlay != lineStyle.useOnewayOverlay) {
            return false;
        }
        if (Float.floatToIntBits(this.width) != Float.floatToIntBits(lineStyle.width))
            return false;
        if (this.asTriangles != lineStyle.asTriangles)
            return false;
        return true;
    }

    public Color4 getChevronColor() {
        return chevronColor;
    }

    public Color4 getColor() {
        return color;
    }

    public Color4 getDesatColor() {
        if (desatColor != null) {
            return desatColor;
        }
        return color;
    }

    /**
     * The range may run either way: fadeStart can be above or below fadeEnd. At or before
     * fadeStart the result is 1, at or past fadeEnd it is 0, and in between it falls linearly. A
     * zoom equal to fadeStart reaches the final formula and gives 1 there.
     */
    public float getFadeAtZoom(float zoom) {
        // zoom lies beyond the start of the range
        if ((zoom > fadeStart && fadeStart > fadeEnd) || (zoom < fadeStart && fadeStart < fadeEnd)) {
            return 1.0f;
        }

        // start and end equal
        if (Float.floatToIntBits(fadeStart) == Float.floatToIntBits(fadeEnd)) {
            return 1.0f;
        }

        // zoom lies beyond the end of the range
        if ((fadeStart > fadeEnd && fadeEnd > zoom) || (fadeStart < fadeEnd && fadeEnd < zoom)) {
            return 0.0f;
        }

        // Example with fadeStart 10, fadeEnd 14 and zoom 12: (12 - 14) / (10 - 14) = -2 / -4 =
        // 0.5.
        return (zoom - fadeEnd) / (fadeStart - fadeEnd);
    }

    public float getFadeEnd() {
        return fadeEnd;
    }

    public float getFadeStart() {
        return fadeStart;
    }

    /**
     * getWidthAtZoom only returns values between width and endWidth, so this maximum bounds its
     * result.
     */
    public float getLargestWidth() {
        if (width > endWidth) {
            return width;
        }
        return endWidth;
    }

    public float getScaleEnd() {
        return scaleEnd;
    }

    public float getScaleStart() {
        return scaleStart;
    }

    public TextureLoader.LoadedTexture getTexture() {
        return texture;
    }

    public String getTextureName() {
        return textureName;
    }

    public float getTextureScale() {
        return textureScale;
    }

    public float getTintFactor() {
        return tintFactor;
    }

    public boolean getUseOnewayOverlay() {
        return useOnewayOverlay;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Same range rules as getFadeAtZoom, but the result moves from width at scaleStart to endWidth
     * at scaleEnd. Out-of-range zooms are clamped to the nearer end.
     */
    public float getWidthAtZoom(float zoom) {
        // zoom lies beyond the start of the range
        if ((zoom > scaleStart && scaleStart > scaleEnd) || (zoom < scaleStart && scaleStart < scaleEnd)) {
            return width;
        }

        // start and end equal, or no end width
        if ((Float.floatToIntBits(scaleStart) == Float.floatToIntBits(scaleEnd)) ||
                Float.floatToIntBits(endWidth) == Float.floatToIntBits(0)) {
            return width;
        }

        // zoom lies beyond the end of the range
        if ((scaleStart > scaleEnd && scaleEnd > zoom) || (scaleStart < scaleEnd && scaleEnd < zoom)) {
            return endWidth;
        }

        // zoom inside the range: interpolate
        return ((zoom - scaleEnd) * (width - endWidth) / (scaleStart - scaleEnd)) + endWidth;
    }

    /**
     * Folds the superclass hash and each field, in equals' order, with multiplier 31. Null colours
     * and names add 0; useOnewayOverlay uses 1231/1237 like Boolean.hashCode, while asTriangles
     * uses 1/0.
     */
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();

        result = prime * result + ((this.chevronColor == null) ? 0 : this.chevronColor.hashCode());
        result = prime * result + ((this.color == null) ? 0 : this.color.hashCode());
        result = prime * result + ((this.desatColor == null) ? 0 : this.desatColor.hashCode());
        result = prime * result + Float.floatToIntBits(this.endWidth);
        result = prime * result + Float.floatToIntBits(this.fadeEnd);
        result = prime * result + Float.floatToIntBits(this.fadeStart);
        result = prime * result + Float.floatToIntBits(this.scaleEnd);
        result = prime * result + Float.floatToIntBits(this.scaleStart);
        result = prime * result + this.texture.hashCode();
        result = prime * result + ((this.textureName == null) ? 0 : this.textureName.hashCode());
        result = prime * result + Float.floatToIntBits(this.textureScale);
        result = prime * result + Float.floatToIntBits(this.tintFactor);
        result = prime * result + (this.useOnewayOverlay ? 1231 : 1237);
        result = prime * result + Float.floatToIntBits(this.width);
        result = prime * result + (this.asTriangles ? 1 : 0);
        return result;
    }

    /**
     * Reports only whether a texture name was given, not whether the texture has been loaded.
     */
    public boolean isTextured() {
        return textureName != null;
    }

    public void setChevronColor(Color4 chevronColor) {
        this.chevronColor = chevronColor;
    }

    public void setColor(Color4 color) {
        this.color = color;
    }

    public void setDesatColor(Color4 desatColor) {
        this.desatColor = desatColor;
    }

    public void setFadeEnd(float fadeEnd) {
        this.fadeEnd = fadeEnd;
    }

    public void setFadeStart(float fadeStart) {
        this.fadeStart = fadeStart;
    }

    public void setScaleEnd(float scaleEnd) {
        this.scaleEnd = scaleEnd;
    }

    public void setScaleStart(float scaleStart) {
        this.scaleStart = scaleStart;
    }

    public void setTexture(TextureLoader.LoadedTexture texture) {
        this.texture = texture;
    }

    public void setTextureScale(float textureScale) {
        this.textureScale = textureScale;
    }

    public void setTintFactor(float tintFactor) {
        this.tintFactor = tintFactor;
    }

    public void setUseOnewayOverlay(boolean useOnewayOverlay) {
        this.useOnewayOverlay = useOnewayOverlay;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Mirrors the equal-bounds early return in getFadeAtZoom.
     */
    public boolean shouldFade() {
        return Float.floatToIntBits(fadeStart) != Float.floatToIntBits(fadeEnd);
    }

    /**
     * Mirrors the early return in getWidthAtZoom: false when the bounds are equal or endWidth is
     * positive zero.
     */
    public boolean shouldScale() {
        return Float.floatToIntBits(scaleStart) != Float.floatToIntBits(scaleEnd)
                && Float.floatToIntBits(endWidth) != Float.floatToIntBits(0);
    }
}
