package com.solviren.android.style;

import com.solviren.android.scene.Color4;
import com.solviren.android.scene.TextureLoader;

/**
 * Style properties for a Polygon on the map.
 */
public class AreaStyle extends RenderStyle
{
	/**
	 * hashCode dereferences texture, so it must never be null. Both constructors start it as an
	 * empty LoadedTexture.
	 */
	private TextureLoader.LoadedTexture texture;
    // Holds onto the name of the texture used for this style.
    private String textureName;
    
    // The scale of the texture.
    private float textureScale;

    // The fill color of the area.
    private Color4 color;
    
    // The zoom level where the areas begin to fade.
    private float fadeStart;
    
    // The zoom level where the areas should fade completely.
    private float fadeEnd;

    /**
     * Constructs a default area style
     **/
    public AreaStyle()
    {
    	textureName = null;
        texture = new TextureLoader.LoadedTexture();
        setTextureScale(1.0f);
        
        color = new Color4(0,0,0,1);
        
        fadeStart = 0f;
        fadeEnd   = 0f;
    }

    /**
     * Construct a style object.
     **/
    public AreaStyle(StyleProperties styleProps)
    {
        // Each missing key falls back to the same default that the no-argument constructor uses.
        super(styleProps);
        
        if(styleProps.containsKey("texture")){
        	textureName = styleProps.get("texture");
        } else {
        	textureName = null;
        }
        texture = new TextureLoader.LoadedTexture();
        
        if(styleProps.containsKey("textureScale")){
        	// Float.parseFloat throws NumberFormatException on a malformed value, so one bad entry
        	// aborts construction. The same applies to fadeStart and fadeEnd below.
        	setTextureScale(Float.parseFloat(styleProps.get("textureScale")));
        } else {
        	setTextureScale(1.0f);
        }
        if(styleProps.containsKey("color")){
        	color = StyleUtilities.getColor4FromHex(styleProps.get("color").toString());
        } else {
        	color = new Color4(0,0,0,1);
        }
        if(styleProps.containsKey("fadeStart")){
        	fadeStart = Float.parseFloat(styleProps.get("fadeStart"));
        } else {
        	fadeStart = 0f;
        }
        if(styleProps.containsKey("fadeEnd")){
        	fadeEnd = Float.parseFloat(styleProps.get("fadeEnd"));
        } else {
        	fadeEnd = 0f;
        }
    }

    /**
     * Floats are compared by bit pattern, so NaN equals NaN but 0.0 and -0.0 differ, which matches
     * hashCode. A color or textureName mismatch returns at once.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean ret = true;
        if ((this == obj)) {
            // same instance
        } else if ((!super.equals(obj))) {
            ret = false;
        } else if ((getClass() != obj.getClass())) {
            ret = false;
        } else {
            AreaStyle other = (AreaStyle) obj;
            if (color == null) {
                if (other.color != null) {
                    return false;
                }
            } else if (!color.equals(other.color)) {
                return false;

            }
            if ((Float.floatToIntBits(fadeEnd) != Float.floatToIntBits(other.fadeEnd))) {
                ret = false;
            } else if ((Float.floatToIntBits(fadeStart) != Float.floatToIntBits(other.fadeStart))) {
                ret = false;
            } else if ((texture != other.texture)) {
                ret = false;
            } else if (textureName == null) {
                if (other.textureName != null) {
                    return false;
                }

            } else if (!textureName.equals(other.textureName)) {
                return false;
            }
            if ((Float.floatToIntBits(textureScale) != Float.floatToIntBits(other.textureScale))) {
                ret = false;
            }
        }
        return ret;
    }
    
    /**
     * @return The color.
     */
    public Color4 getColor()
    {
        return color;
    }

    /**
     * Given the current zoom level of the Map and the properties of this
     * RenderStyle, determine the amount of opacity this Area type should have.
     * 
     * @param zoom
     *            The current zoom level of the Map.
     * @return The factor by which to reduce opacity at this zoom level.
     */
    public float getFadeAtZoom(final float zoom)
    {
        // This is a linear ramp that is not clamped. With fadeStart 10 and fadeEnd 12, zoom 11
        // gives (11-12)/(10-12) = 0.5, zoom 10 gives 1 and zoom 12 gives 0. Zoom 9 gives 1.5 and
        // zoom 13 gives -0.5. The shouldFade guard avoids dividing by zero.
        return (!shouldFade()) ? 1 : (zoom - fadeEnd) / (fadeStart - fadeEnd);
    }

    public TextureLoader.LoadedTexture getTexture()
    {
        return texture;
    }

    /**
     * @return The name of the texture associated with this AreaStyle.
     */
    public String getTextureName()
    {
        return textureName;
    }

    /**
     * @return The amount by which the texture is scaled
     */
    public float getTextureScale()
    {
        return textureScale;
    }

    @Override
    public int hashCode()
    {
        // This mixes in the same fields that equals compares, using the same bit-pattern rule for
        // the floats.
        int result = super.hashCode();
        result = 31
                * result
                + ((color == null) ? 0 : color.hashCode());
        result = 31 * result + Float.floatToIntBits(fadeEnd);
        result = 31 * result + Float.floatToIntBits(fadeStart);
        result = 31 * result + texture.hashCode();
        result = 31
                * result
                + ((textureName == null) ? 0 : textureName.hashCode());
        result = 31 * result + Float.floatToIntBits(textureScale);
        return result;
    }

    /**
     * @return True if there is a texture name associated with this AreaStyle
     *         object.
     */
    public boolean isTextured()
    {
        // This is true as soon as a name is configured, whether or not a texture has been loaded
        // into the texture field.
        return textureName != null;
    }

    /**
     * @param color
     *            The color to set.
     */
    public void setColor(Color4 color)
    {
        this.color = color;
    }

    public void setTexture(TextureLoader.LoadedTexture texture)
    {
        this.texture = texture;
    }

    /**
     * @param textureScale
     *            the textureScale to set
     */
    public void setTextureScale(float textureScale)
    {
        this.textureScale = textureScale;
    }

    /**
     * Determine whether the RenderProperties of this Style indicate that areas
     * at various zoom should fade (not necessarily that areas at this zoom
     * should fade). Areas with fadeStart == fadeEnd should not fade.
     * @return True if the area should fade, false otherwise.
     */
    public boolean shouldFade()
    {
        // This is an exact float comparison. Equal values disable fading and are also what keeps
        // getFadeAtZoom from dividing by zero.
        return fadeStart != fadeEnd;
    }

}
