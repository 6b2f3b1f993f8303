package com.solviren.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Cache meta-data for a file: last access, modification, and max age times,
 * plus an optional ETag.
 */
public class FileInfo
{


   /**
    * 15 min * 60 s * 1000 ms = 900000 ms.
    */
   public static final long DEFAULT_MAX_AGE = 15 * 60 * 1000;
   /**
    * The metadata lives in a companion file named name + ".cif" beside the data file.
    */
   public static final String SERIALIZED_INFO_EXTENSION = ".cif";


   /**
    * Time of last access in epoch time.
    */
   public long accessed;
   /**
    * ETag identification if provided by server.
    */
   public String etag;
   /**
    * Time of last modification if provided by server, set to accessed time
    * if not provided.
    */
   public long lastMod;
   /**
    * Max age in millis if calculated from server provided expire time or
    * cache-control header.
    */
   public long maxAge;
   /**
    * Name of the associated data file (not including the cache meta-data
    * extension).
    */
   protected String name;

   /**
    * All times are 0, so isStale is true for any current time.
    */
   public FileInfo(String name)
   {
      this.name = name;
      this.accessed = 0;
      this.lastMod = 0;
      this.maxAge = 0;
      this.etag = null;
   }

   public FileInfo(String ospathname, InputStream input) throws IOException
   {
      this.name = ospathname;

      deserialize(input);
   }

   /**
    * Initialize from an InputStream. Closes the stream before it
    * returns.
    *
    * @param input
    * @throws IOException
    */
   public void deserialize(InputStream input) throws IOException
   {
      // Layout: three big-endian longs (accessed, lastMod, maxAge; 24 bytes), then ETag bytes in
      // ISO-8859-1. Fewer than 24 bytes throws BufferUnderflowException.
      ByteBuffer data = ByteBuffer.wrap(FileUtilities.convertStreamToByteArray(input));
      this.accessed = data.getLong();
      this.lastMod = data.getLong();
      this.maxAge = data.getLong();
      // An empty ETag is written as zero bytes, so it reads back as null, not "".
      if (data.remaining() > 0)
      {
         byte[] tag = new byte[data.remaining()];
         data.get(tag);
         this.etag = new String(tag, Charset.forName("ISO-8859-1"));
      }
      else
      {
         this.etag = null;
      }
      input.close();
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals(Object obj)
   {
      // Compares the name and the three times but not etag, matching the fields hashCode uses.
      if (this == obj)
      {
         return true;
      }
      if (obj == null)
      {
         return false;
      }
      if (getClass() != obj.getClass())
      {
         return false;
      }
      FileInfo other = (FileInfo) obj;
      if (this.accessed != other.accessed)
      {
         return false;
      }
      if (this.lastMod != other.lastMod)
      {
         return false;
      }
      if (this.maxAge != other.maxAge)
      {
         return false;
      }
      if (this.name == null)
      {
         if (other.name != null)
         {
            return false;
         }
      }
      else if (!this.name.equals(other.name))
      {
         return false;
      }
      return true;
   }

   /**
    * @return the filename
    */
   public String fileName()
   {
      // getExtension is empty here, so the data file name is the bare name.
      return this.toString() + getExtension();
   }

   public String getExtension()
   {
      return "";
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      result = prime * result + (int) (this.accessed ^ (this.accessed >>> 32));
      result = prime * result + (int) (this.lastMod ^ (this.lastMod >>> 32));
      result = prime * result + (int) (this.maxAge ^ (this.maxAge >>> 32));
      result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
      return result;
   }

   /**
    * Returns true if the data expires.
    *
    * @return returns true if maxAge < current age
    */
   public boolean isStale()
   {
      // With maxAge 900000 and an access 600000 ms ago, the entry is fresh. An age equal to maxAge
      // still counts as fresh.
      return this.maxAge < (System.currentTimeMillis() - this.accessed);
   }

   /**
    * Serialized version of the information for storage in a file.
    *
    * @return the serialized bytes
    */
   public byte[] serialized()
   {
      byte[] tag = null;
      if (this.etag != null)
      {
         tag = this.etag.getBytes(Charset.forName("ISO-8859-1"));
      }
      else
      {
         tag = new byte[0];
      }
      // 3 * 64 / 8 = 24 bytes for the longs, plus the ETag. ByteBuffer defaults to big-endian,
      // matching deserialize.
      ByteBuffer data = ByteBuffer.allocate(3 * Long.SIZE / Byte.SIZE + tag.length);
      data.putLong(this.accessed);
      data.putLong(this.lastMod);
      data.putLong(this.maxAge);
      data.put(tag);

      return data.array();
   }

   /**
    * Returns the name of the file holding the serialized meta-data.
    *
    * @return the meta-data file name
    */
   public String serializedName()
   {
      return this.toString() + SERIALIZED_INFO_EXTENSION;
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      return this.name;
   }
}
