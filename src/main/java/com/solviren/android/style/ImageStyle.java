package com.solviren.android.style;

import android.graphics.Bitmap;

import com.solviren.android.scene.TextureLoader;

/**
 * Style information for a bitmap used as an image on the map.
 */
public class ImageStyle extends RenderStyle
{
    /**
     * There is no constructor, so bitmap and texture start null and blending starts false until
     * the setters run.
     */
    private Bitmap m_bitmap;
    
    /**
     * The bitmap and texture are set independently, and nothing here keeps them consistent.
     */
    private TextureLoader.LoadedTexture m_texture;

    private boolean m_useBlending;

    /**
     * @return the bitmap
     */
    public Bitmap getBitmap()
    {
        return m_bitmap;
    }

    /**
     * @return the texture
     */
    public TextureLoader.LoadedTexture getTexture()
    {
        return m_texture;
    }

    /**
     * @param bitmap
     *            the bitmap to set
     */
    public void setBitmap(Bitmap bitmap)
    {
        m_bitmap = bitmap;
    }

    /**
     * @param useBlending
     *            the useBlending to set
     */
    public void setBlending(boolean useBlending)
    {
        m_useBlending = useBlending;
    }

    /**
     * @param texture
     *            the texture to set
     */
    public void setTexture(TextureLoader.LoadedTexture texture)
    {
        m_texture = texture;
    }

    /**
     * @return the useBlending
     */
    public boolean useBlending()
    {
        return m_useBlending;
    }
}
