package com.solviren.android.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 *
 * This call is responsible for loading resources, and returning handles to them as indicated by the calls.
 *
 */
public class ResourceLoader {

    /**
     *
     * This function will write data contained in the input stream to a byte buffer.
     *
     * @param i_istream: the input stream to read in.
     * @param i_buffer: the byte buffer to write to.
     *
     */
    private static void copyIstreamToByteBuffer( final InputStream i_istream, ByteBuffer i_buffer ) throws IOException {

        /* Declare a byte arrays to hold the data. */
        byte[] byteArray = new byte[1024]; /* A small array, we will be reading and writing chunks of the stream. */

        /* Declare a variable for number of bytes. */
        int count = 0;

        /* Get data from stream in chunks. */
        while( (count = i_istream.read( byteArray, 0, byteArray.length )) >= 0 ){

            /* Write this out to the buffer. */
            i_buffer.put( byteArray, 0, count );

        } // E-O-while: we are still getting data.

    } // E-O-copyIstreamToByteBuffer.


    /**
     *
     * This call is responsible for adding the programmed resource into a byte buffer
     *
     * @param i_ctx: the context to grab the asset from.
     * @param i_resId: the resource to grab.
     * @return: the fully loaded buffer.
     *
     */
    public static final ByteBuffer getBuffer( final Context i_ctx, final int i_resId ) throws IOException {

        // Loads a raw resource into a direct buffer sized exactly to its length. The stream is
        // read twice: once to count the bytes and once to copy them.
        ByteBuffer bb = null;

        /* Grab the resource as a stream. */
        final InputStream istream = i_ctx.getResources().openRawResource( i_resId );

        /* Now, we will allocate the memory necessary to contain the resource. */
        bb = ByteBuffer.allocateDirect( sizeOfIstream( istream ) );

        /* We need to access the input stream. */
        copyIstreamToByteBuffer( istream, bb );

        /* We open the file ourselves, so close it. */
        istream.close();

        /* Ensure that the buffer is ready to go for the caller. */
        ((Buffer) bb).position( 0 );

        /* Finally, we return the buffer. */
        return bb;

    } // E-O-getBuffer.



    /**
     *
     * This call will take the indicated input stream and return a buffer with its data.
     *
     * @param i_istream: the input stream we will use to fill the buffer.
     *
     * @return the byte buffer, created from the input stream.
     *
     */
    public static final ByteBuffer getBuffer( final InputStream i_istream ) throws IOException {

        /* First, we create the buffer. */
        return getBuffer( FileUtilities.convertStreamToByteArray(i_istream) );

    }

    /**
     *
     * This call will take the bytes indicated in the byte array, and return it as a byte buffer.
     *
     * @param i_byteArray: the byte array we will use to fill the buffer.
     *
     * @return the byte buffer, created from the bytes sent in.
     *
     */
    public static final ByteBuffer getBuffer( byte[] i_byteArray ) {

        /* First, we allocate the memory we need. */
        ByteBuffer bb = ByteBuffer.allocateDirect( i_byteArray.length );

        /* Now, we will fill the buffer. */
        bb.put( i_byteArray );

        /* Now, position the buffer to the beginning. */
        ((Buffer) bb).position( 0 );

        /* And return the buffer. */
        return bb;

    } // E-O-getBuffer.


    /**
     *
     * This assumes that at one time, we had a real resource, but we are now trying to convert it to
     * a byte array.
     *
     * @param i_ctx: the context to grab the resource from.
     * @param i_resId: the id of the resource to grab.
     * @return: the byte array of the resource.
     *
     * @throws an IOException if anything goes wrong.
     *
     */
    public static final byte[] getByteArray( final Context i_ctx, final int i_resId ) throws IOException {

        /* First, we get the stream. */
        final InputStream istream = i_ctx.getResources().openRawResource( i_resId );

        /* Now, return the byte array. */
        return FileUtilities.convertStreamToByteArray( istream );

    } // E-O-getByteArray.


    /**
     *
     * This function will return an input stream for use with the caller.
     *
     * @param i_ctx: the context to grab the resource from.
     * @param i_resId: the id for the resource to grab.
     *
     * @return: the input stream for the resource passed in.
     *
     */
    public static final InputStream getInputStream( final Context i_ctx, final int i_resId ) {

        /* First, need to grab the resource. */
        return i_ctx.getResources().openRawResource( i_resId );

    } // E-O-getInputStream.


    /**
     *
     * This function will count the number of bytes in an input stream
     *
     * @param i_stream: the input stream to count.
     *
     * @return: the number of bytes in the input stream.
     *
     */
     private static final int sizeOfIstream( final InputStream i_stream ) throws IOException {

        /* First, we will develop the information we are looking for.. */
        int size = 0;
        // The total is kept in an int, so resources of 2 GiB or more are outside this method's
        // range.
        long l_count = 0;

        /* We will do this in blocks, so, create a temp array to store the information in. */
        byte[] byteArray = new byte[1024];

        /* Okay, now, we will iterate through the indicated data, counting as we go. */
        while( (l_count = i_stream.read( byteArray, 0, byteArray.length )) >= 0 ) {

            /* We read in this many bytes. */
            size += l_count;

        } // E-O-while: we are still iterating through the stream.

        /* Now, ensure that the buffer that is read by the next person will be at the front. */
        i_stream.reset();

        /* And return what we want to return. */
        return size;

    } // E-O-sizeOfIStream.

}
