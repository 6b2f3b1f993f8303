package com.solviren.android.scene;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A temporary vertex buffer used during tesselation.
 * 
 */
public class TempVertexBuffer
{
	/**
	 * LOG_TAG is a const string tag used for the log entries. 
	 */
	private static final String LOG_TAG = "mq.scene.tempvertexbuffer";

	/** A reference to the byte buffer maintained by this object. */
	private ByteBuffer m_byteBuffer;
	
	/** A flag indicating whether the data is packed into the class defined compressed format. */
	private boolean m_compressed;
	
	/** The initial max number of vertices the buffer may contain. */
	private final int m_maxVertices;
	
	/** The max number of bytes this object's data can consume. */
	private int m_maxSize;
	
	/** The current number of bytes being consumed by the object's data. */
	private int m_size;
	
	/** The current number of vertices being stored. */
	private int m_vertexCount;
	
	/**
	 * Instantiate a TempVertexBuffer object.
	 * 
	 * @param maxVertices the initial maximum number of vertices that may be stored in the buffer.
	 * @param compressed a flag indicating whether the data is packed into the compressed format.
	 */
	public TempVertexBuffer(int maxVertices, boolean compressed) {
		// Bytes per vertex: compressed 16 (four shorts and two floats), full 20 (two floats, two
		// shorts and two floats). vz is never stored. For example, 65536 compressed vertices take
		// 1,048,576 bytes.
		m_maxVertices = maxVertices;
		// Determine max size based on compression
		m_maxSize = compressed ? m_maxVertices * 16 : m_maxVertices * 20;
		
		// Allocate the buffer.
		m_byteBuffer = ByteBuffer.allocateDirect(m_maxSize).order(ByteOrder.nativeOrder());
		// The buffer was sized for the constructor's flag. Switching the layout later relies on
		// testAndIncreaseCapacity to grow it.
		setCompression(compressed);
	}

	/**
	 * When the buffer hits the max allowed size, resize it with a 2x increase.
	 */
	private void testAndIncreaseCapacity()
	{
		// m_size has already been advanced past the pending vertex. The buffer grows even when
		// that vertex would exactly fill it.
		if (m_size >= m_maxSize) {
			ByteBuffer old = m_byteBuffer;
			// keep writing where the pending vertex was meant to go
			int writePosition = old.position();
			
			// Math.max covers m_size exceeding m_maxSize after a layout switch. The +20 guarantees
			// room for one full vertex even when starting from 0. Example: 1,048,576 becomes
			// 2,097,172.
			m_maxSize = Math.max(m_size, m_maxSize) * 2 + 20;
			m_byteBuffer = ByteBuffer.allocateDirect(m_maxSize).order(ByteOrder.nativeOrder());
			old.position(0);
			// The copy covers the old buffer from 0 to its limit, and the new buffer is always
			// larger.
			m_byteBuffer.put(old);
			
			// Writing resumes where the pending vertex starts.
			m_byteBuffer.position(writePosition);
		}
	}

	/**
	 * Add a new static vertex into the buffer.
	 * 
	 * <p>Data added into the buffer will be either compressed or full resolution depending on this
	 * instance's configuration.  Static vertices have no normal data.
	 * </p>
	 * 
	 * @param vx the new x coordinate
	 * @param vy the new y coordinate
	 * @param vz the new z coordinate
	 * @param s the new texture coordinate
	 * @param t the new texture coordinate
	 */
	public void add(float vx, float vy, float vz, float s, float t)
	{
		// Position comes from m_size because getBuffer rewinds to 0. Adds made after getBuffer
		// still append.
		m_byteBuffer.position(m_size);
		if (m_compressed) {
			m_size += 16;
			testAndIncreaseCapacity();
			// Compressed positions are cast to short, which drops the fraction (12.7 becomes 12)
			// and wraps values outside -32768..32767.
			m_byteBuffer.putShort((short)vx);
			m_byteBuffer.putShort((short)vy);
			m_byteBuffer.putShort((short)0);		//nx bytes
			m_byteBuffer.putShort((short)0);		//ny bytes
			m_byteBuffer.putFloat(s);
			m_byteBuffer.putFloat(t);
		}
		else {
			m_size += 20;
			testAndIncreaseCapacity();
			m_byteBuffer.putFloat(vx);
			m_byteBuffer.putFloat(vy);
			m_byteBuffer.putShort((short)0);	//nx bytes
			m_byteBuffer.putShort((short)0);	//ny bytes
			m_byteBuffer.putFloat(s);
			m_byteBuffer.putFloat(t);
		}
		++m_vertexCount;
	}

	/**
	 * Add a new dynamic vertex into the buffer.
	 * 
	 * <p>Data added into the buffer will be either compressed or full resolution depending on this
	 * instance's configuration.  Dynamic vertices do include  normal data.
	 * </p>
	 * 
	 * @param vx the new x coordinate
	 * @param vy the new y coordinate
	 * @param vz the new z coordinate
	 * @param nx the normal vector x component
	 * @param ny the normal vector y component
	 * @param s the new texture coordinate
	 * @param t the new texture coordinate
	 */
	public void add(float vx, float vy, float vz, float nx, float ny, float s, float t)
	{
		m_byteBuffer.position(m_size);
		if (m_compressed) {
			m_size += 16;
			testAndIncreaseCapacity();
			m_byteBuffer.putShort((short)vx);
			m_byteBuffer.putShort((short)vy);
			// Normals are scaled by 100 before the short cast, so 0.707 is stored as 70.
			m_byteBuffer.putShort((short)(nx * 100.0f));
			m_byteBuffer.putShort((short)(ny * 100.0f));
			m_byteBuffer.putFloat(s);
			m_byteBuffer.putFloat(t);
		}
		else {
			m_size += 20;
			testAndIncreaseCapacity();
			m_byteBuffer.putFloat(vx);
			m_byteBuffer.putFloat(vy);
			m_byteBuffer.putShort((short)(nx * 100.0f));
			m_byteBuffer.putShort((short)(ny * 100.0f));
			m_byteBuffer.putFloat(s);
			m_byteBuffer.putFloat(t);
		}
		++m_vertexCount;
	}

	public ByteBuffer getBuffer()
	{
		// The limit stays at capacity; use getSize for the number of valid bytes.
		m_byteBuffer.position(0);
		return m_byteBuffer;
	}

	public int getMaxVertexCount()
	{
		return m_maxVertices;
	}
	
	public int getSize()
	{
		return m_size;
	}

	public int getVertexCount()
	{
		return m_vertexCount;
	}

	public void reset()
	{
		// The capacity and old bytes are kept; only the counters and position are cleared.
		m_size = 0;
		m_vertexCount = 0;
		m_byteBuffer.position(0);
	}
	
	public void setCompression(boolean compression)
	{
		// Resetting first keeps the two layouts from being mixed in one buffer.
		reset();
		m_compressed = compression;
	}

}
