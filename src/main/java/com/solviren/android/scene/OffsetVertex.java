package com.solviren.android.scene;

import java.nio.ByteBuffer;

/**
 * Holds one label vertex: a position, texture coordinates and a screen offset stored as shorts
 * scaled by 100. It is written to a ByteBuffer either as 20 bytes, with x and y as floats, or as
 * 16 bytes, with x and y cut to shorts. Each layout has a constant for the byte position of the
 * offset field and of the texture field. z is stored in the object but neither write method puts
 * it in the buffer. Both methods write in the buffer's current byte order.
 */
public class OffsetVertex {
        private static final String LOG_TAG = "mq.scene.offsetvertex";
        /** This size is in bytes*/
        public static final int Size = 20;
        /**
         * 2+2 bytes for x,y as shorts, 2+2 for dx,dy, and 4+4 for s,t.
         */
        public static final int CompressedSize = 16;
        /**
         * The offset comes after the two floats x and y in the full layout, and after the two
         * shorts in the compressed layout.
         */
        public static final int Offset = 8;
        public static final int CompressedOffset = 4;
        /**
         * s follows x,y (8 bytes) and dx,dy (4 bytes) in the full layout, and follows 4+4 bytes in
         * the compressed layout.
         */
        public static final int Texture = 12;
        public static final int CompressedTexture = 8;
        public static final float OffsetScaling = 100;
        public float x, y, z;
        public float s,t;
        public short dx,dy;

        /** Create an empty vertex **/
        public OffsetVertex() {
           x = 0.0f;
           y = 0.0f;
           z = 0.0f;
           dx = 0;
           dy = 0;
           s = 0.0f;
           t = 0.0f;
        }

        /** Copy a vertex **/
        public OffsetVertex(OffsetVertex p) {
           x = p.x;
           y = p.y;
           z = p.z;
           dx = p.dx;
           dy = p.dy;
           s = p.s;
           t = p.t;
        }

        /** Create a vertex **/
        public OffsetVertex(float vx, float vy, float vz, float vs, float vt) {
            x = vx;
            y = vy;
            z = vz;
            s = vs;
            t = vt;
            dx = 0;
            dy = 0;
        }

        /** Create a vertex together with data for the buffer **/
        public OffsetVertex(float vx, float vy, float vz, float dvx, float dvy, float vs, float vt) {
            x = vx;
            y = vy;
            z = vz;
            // The scaling keeps two decimals in a short, for example an offset of 0.7071 becomes
            // 70.71 and is cut to 70.
            dx = (short)(dvx*OffsetScaling);
            dy = (short)(dvy*OffsetScaling);
            s = vs;
            t = vt;
        }

        public void compressToByteBuffer(ByteBuffer buffer){
           // An x whose magnitude is above 32768 is written as Short.MAX_VALUE. Otherwise the cast
           // drops the fraction, so 123.9 is written as 123.
           if (Math.abs(x) > 32768.0f) {
              String errorMessage = "Coordinate x exceeds float size: x = " + x;
              buffer.putShort(Short.MAX_VALUE);
           }
           else {
              buffer.putShort((short) x);
           }
           // A y out of range is written as -32767 instead.
           if (Math.abs(this.y) > 32768.0f) {
              String errorMessage = "Coordinate y exceeds float size: y = " + y;
              buffer.putShort(
                 (short) -32767);
           }  else {
              buffer.putShort((short)y);
           }
           buffer.putShort(dx);
           buffer.putShort(dy);
           buffer.putFloat(this.s);
           buffer.putFloat(this.t);
        }

        /** Set the vertex postion, texture, and zero out both dx and dy */
        public void set(float vx, float vy, float vz, float vs, float vt) {
            x = vx;
            y = vy;
            z = vz;
            dx = 0;
            dy = 0;
            s = vs;
            t = vt;
        }

        public void toByteBuffer(ByteBuffer buffer){
           // Full layout, 20 bytes in the same order as the compressed one, with x and y kept as
           // floats.
           buffer.putFloat(x);
           buffer.putFloat(y);
           buffer.putShort(dx);
           buffer.putShort(dy);
           buffer.putFloat(s);
           buffer.putFloat(t);
        }
     }
