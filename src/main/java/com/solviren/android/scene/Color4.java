/*
 * A mutable RGBA colour with public channels. The no-argument constructor leaves all four
 * channels, alpha included, at 0.
 */
package com.solviren.android.scene;

/** An RGBA colour, channels 0..1. A value: equal channels make equal colours. */
public class Color4
{
    public float r, g, b, a;

    public Color4()
    {
    }

    public Color4(float r, float g, float b)
    {
        // The three-channel form is opaque.
        this(r, g, b, 1.0f);
    }

    public Color4(float r, float g, float b, float a)
    {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Color4)) {
            return false;
        }
        Color4 c = (Color4) obj;
        // Channels are compared exactly with ==, without tolerance.
        return r == c.r && g == c.g && b == c.b && a == c.a;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four channels that equals compares, in the same order.
        return java.util.Arrays.hashCode(new float[] {r, g, b, a});
    }

    @Override
    public String toString()
    {
        return "Color4(" + r + ", " + g + ", " + b + ", " + a + ")";
    }
}
