/*
 * Image primitive holding a name and a byte array copied from a protobuf ByteString.
 */
package com.solviren.android.mapquest3d;

import com.google.protobuf.ByteString;

//a named image held as raw bytes
public class VectorImagePrimitive extends VectorPrimitive
{
    private static final String LOG_TAG = "mq.mapquest3d.vectorimageprimitive";
	private byte[] m_bytes;
    private String m_name;

    public VectorImagePrimitive (String name)
    {
        m_type = PrimitiveType.IMAGE;
        m_name = new String(name);
    }

    /**
     * Returns null until set is called; later calls return the same array.
     */
    public byte[] get ()
    {
        return m_bytes;
    }
    

    public String getName ()
    {
        return m_name;
    }

    /**
     * Copies the bytes into a new array sized to the ByteString, replacing any earlier array.
     */
    public void set (ByteString bytes)
    {
        m_bytes = new byte[bytes.size()];
        bytes.copyTo(m_bytes, 0);
    }
}
