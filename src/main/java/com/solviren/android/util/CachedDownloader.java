package com.solviren.android.util;

import com.solviren.android.mapquest3d.TileCache;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Static downloader with caching
 */
public final class CachedDownloader
{


   private static final String LOG_TAG = "mq.util.cacheddownloader";
   /**
    * Connection timeout in milliseconds
    */
   private static final int CONNECTION_TIMEOUT = 5000;
   /**
    * Read timeout in milliseconds
    */
   private static final int READ_TIMEOUT = 5000;
   private static final int SOCKET_BUFFER_SIZE = 8192;
   /**
    * Shared cache for the overloads that take no TileCache argument. setCacheDir configures it.
    */
   private static final TileCache CACHE = new TileCache();

   /**
    * The raw Map must hold String keys and values, or the casts throw ClassCastException. A null
    * map adds no headers.
    */
   private static final void addHeaders(HttpGet httpGet, Map headers)
   {
      if (headers != null)
      {
         for (Object o : headers.entrySet())
         {
            Map.Entry me = (Map.Entry) o;
            String key = (String) me.getKey();
            String val = (String) me.getValue();
            httpGet.addHeader(key, val);
         }
      }
   }

   /**
    * Download the Cacheable that urlStr points to.
    *
    * @param cache     {@link TileCache} that should be used for caching of resources downloaded
    * @param fileInfo
    * @param urlStr
    * @param cacheable
    * @return the validated data, or null
    */
   public static final Object download(TileCache cache, FileInfo fileInfo, String urlStr, Cacheable cacheable)
   {
      return download(cache, fileInfo, urlStr, cacheable, CONNECTION_TIMEOUT, READ_TIMEOUT);
   }

   /**
    * Download the Cacheable that urlStr points to. Does NOT multiplex
    * requests, so if a caller asks for a resource that is already being
    * downloaded, they'll be doing the same download as the initial caller will,
    * just in parallel.
    *
    * @param cache     {@link TileCache} that should be used for caching of resources downloaded
    * @param fileInfo
    * @param urlStr
    * @param cacheable
    * @param connectionTimeout
    * @param readTimeout
    * @return the validated data, or null
    */
   public static final Object download(TileCache cache, FileInfo fileInfo, String urlStr, Cacheable cacheable,
                                       int connectionTimeout, int readTimeout)
   {
      // Flow: a fresh cached copy that validates is returned without any request. Otherwise a
      // conditional GET is sent. A 200 replaces the cache, a 304 reuses the cached bytes, and
      // every failure falls back to the cached copy if it still validates.
      InputStream from_cis = cache.readFromFile(fileInfo);
      Object validatedData = null;

      // Do we even need to contact the server?
      if (from_cis != null && fileInfo.isStale() == false)
      {
         validatedData = cacheable.validate(from_cis);
         if (validatedData != null)
         {
            return validatedData;
         }
         // The stream was consumed by validate and its file removed. Clearing the reference makes
         // the fallbacks below return null instead of rereading it.
         from_cis = null;
         cache.removeFile(fileInfo);
      }

      HttpParams httpParams = getHttpConnectionParams(connectionTimeout, readTimeout);
      HttpClient httpClient = new DefaultHttpClient(httpParams);
      HttpGet httpGet = new HttpGet(urlStr);
      int status = 200;

      HttpEntity entity = null;
      HttpResponse httpResponse = null;
      try
      {
         // Conditional headers are only sent when there is a cached copy to reuse
         if (from_cis != null)
         {
            addHeaders(httpGet, makeHeaders(fileInfo));
         }
         httpResponse = httpClient.execute(httpGet);

         status = httpResponse.getStatusLine().getStatusCode();

         switch (status)
         {
         case 200:
            entity = httpResponse.getEntity();
            break;

         // 304 Not Modified: the cached bytes are reused even when they were stale. The refreshed
         // header values are saved only if those bytes validate.
         case 304:
            validatedData = cacheable.validate(from_cis);
            if (validatedData != null)
            {
               // Try to save updated cache parameters, but ignore failure
               try
               {
                  keepHeaders(httpResponse, fileInfo);
               }
               catch (Exception ignore)
               {
               }
               cache.writeToFile(fileInfo);
            }

            return validatedData;

         // Any other status, such as 404 or 500, falls back to the cached copy.
         default:
            return useStaleResult(cache, fileInfo, cacheable, from_cis);
         }
      }
      catch (SocketTimeoutException ste)
      {
         return useStaleResult(cache, fileInfo, cacheable, from_cis);
      }
      catch (Exception e)
      {
         httpGet.abort();
         return useStaleResult(cache, fileInfo, cacheable, from_cis);
      }

      // A response with no body is treated like a failed request.
      if (entity == null)
      {
         httpGet.abort();
         return useStaleResult(cache, fileInfo, cacheable, from_cis);
      }

      try
      {
         // Write the downloaded file to temp.
         FileInfo tempFileInfo = cache.writeToTempFile(entity.getContent());

         // Unpack and see if it validates
         InputStream temp_cis = cache.readFromFile(tempFileInfo, false);
         validatedData = cacheable.validate(temp_cis);

         if (validatedData != null)
         {
            // The cached copy is superseded by the remote one
            if (from_cis != null)
            {
               try
               {
                  from_cis.close();
               }
               catch (Exception ignore)
               {
               }
               from_cis = null;
            }
            // The data is moved into place before the metadata is written, so the saved metadata
            // always describes the new data.
            cache.moveFile(tempFileInfo, fileInfo);
            // Try to save updated cache parameters, but ignore failure
            try
            {
               keepHeaders(httpResponse, fileInfo);
            }
            catch (Exception ignore)
            {
            }
            // Update stored cache attributes
            cache.writeToFile(fileInfo);
         }
         else
         {
            cache.removeFile(tempFileInfo);
            return useStaleResult(cache, fileInfo, cacheable, from_cis);
         }
      }
      catch (SocketTimeoutException ste)
      {
         return useStaleResult(cache, fileInfo, cacheable, from_cis);
      }
      catch (Exception e)
      {
         httpGet.abort();
         return useStaleResult(cache, fileInfo, cacheable, from_cis);
      }

      return validatedData;
   }

   /**
    * Download the Cacheable that urlStr points to.
    *
    * @param fileInfo
    * @param urlStr
    * @param cacheable
    * @return the validated data, or null
    */
   public static final Object download(FileInfo fileInfo, String urlStr, Cacheable cacheable)
   {
      return download(CACHE, fileInfo, urlStr, cacheable, CONNECTION_TIMEOUT, READ_TIMEOUT);
   }

   /**
    * Download the Cacheable that urlStr points to, using the shared cache.
    * Does NOT multiplex requests, so if a caller asks for a resource that is
    * already being downloaded, they'll be doing the same download as the
    * initial caller will, just in parallel.
    *
    * @param fileInfo
    * @param urlStr
    * @param cacheable
    * @param connect_timeout
    * @param read_timeout
    * @return the validated data, or null
    */
   public static final Object download(FileInfo fileInfo, String urlStr, Cacheable cacheable, int connect_timeout,
                                       int read_timeout)
   {
      return download(CACHE, fileInfo, urlStr, cacheable, connect_timeout, read_timeout);
   }

   /**
    * Getter for {@link CachedDownloader#CACHE}
    *
    * @return the shared cache
    */
   public static TileCache getCache()
   {
      return CACHE;
   }

   /**
    * Non-positive timeouts fall back to the 5000 ms defaults. For example, 0 gives 5000.
    */
   private static final HttpParams getHttpConnectionParams(int connect_timeout, int read_timeout)
   {
      HttpParams params = new BasicHttpParams();
      HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, "utf-8");
      HttpProtocolParams.setUseExpectContinue(params, false);
      connect_timeout = connect_timeout <= 0 ? CONNECTION_TIMEOUT : connect_timeout;
      HttpConnectionParams.setConnectionTimeout(params, connect_timeout);
      read_timeout = read_timeout <= 0 ? READ_TIMEOUT : read_timeout;
      HttpConnectionParams.setSoTimeout(params, read_timeout);

      return params;
   }

   /**
    * @param url
    * @return true if url is a valid URI
    */
   public static boolean isValidURL(String url)
   {

      boolean isValid = false;
      try
      {
         URI.create(url);
         isValid = true;
      }
      catch (Exception e)
      {
         isValid = false;
      }
      return isValid;
   }

   /**
    * @param response
    * @param fileInfo
    */
   private static final void keepHeaders(HttpResponse response, FileInfo fileInfo)
   {
      // Keep some info on the caching possibilities
      fileInfo.accessed = System.currentTimeMillis();

      // Last-Modified header (assume accessed if we can't parse it)
      Header header;
      // A missing header makes getValue throw NullPointerException, which falls through to the
      // accessed time like an unparsable date.
      header = response.getFirstHeader("Last-Modified");
      try
      {
         fileInfo.lastMod = DateUtils.parseDate(header.getValue()).getTime();
      }
      catch (Exception ignore)
      {
         fileInfo.lastMod = fileInfo.accessed;
      }

      // ETag header, most precise, if present, prevents if-modified-since
      // from being used
      if ((header = response.getFirstHeader("ETag")) != null)
      {
         fileInfo.etag = header.getValue();
      }

      // Max-age comes first from Expires if that parses properly
      if ((header = response.getFirstHeader("Expires")) != null)
      {
         try
         {
            // Turns the absolute expiry into an age relative to the access time. Expires 15
            // minutes after access gives 900000 ms. A past Expires gives a negative maxAge, which
            // makes the entry stale at once.
            fileInfo.maxAge = DateUtils.parseDate(header.getValue()).getTime() - fileInfo.accessed;
         }
         catch (Exception ignore)
         {
         }
      }

      // Max-age comes last and overrides everything else that's set
      // This handles only "Cache-Control: max-age" not bothering
      // with s-maxage or private vs public etc.
      try
      {
         for (Header h : response.getHeaders("Cache-Control"))
         {
            if (h.getValue().contains("max-age") == true)
            {
               // Takes the digits after the last '=': "no-cache, max-age=600" gives 600000 ms. Any
               // text after the number makes parseLong throw, and the exception ends the loop.
               fileInfo.maxAge =
                     Long.parseLong(h.getValue().substring(h.getValue().lastIndexOf('=') + 1)) * 1000;
            }
         }
      }
      catch (Exception ignore)
      {
      }

      // If the server isn't going to give us a cache time, we'll assume it
      // expires after 15 min
      if (fileInfo.maxAge == 0)
      {
         fileInfo.maxAge = FileInfo.DEFAULT_MAX_AGE;
      }
   }

   /**
    * Makes the HTTP headers to add to the file request.
    *
    * @param fileInfo the associated {@link FileInfo} whose file is being
    *                 downloaded
    * @return the conditional request headers
    */
   private static final Map makeHeaders(FileInfo fileInfo)
   {
      Map result = new HashMap();
      // The ETag takes precedence. Without one, a FileInfo that was never filled in sends
      // If-Modified-Since with the epoch date, since its lastMod is 0.
      if (fileInfo.etag != null)
      {
         result.put("If-None-Match", fileInfo.etag);
      }
      else
      {
         result.put("If-Modified-Since", DateUtils.formatDate(new Date(fileInfo.lastMod)));
      }

      return result;
   }

   /**
    * Configures the cache directory for stored context. This method passes through the call to
    * {@link TileCache#setupPersistentCache(String)} on the {@link TileCache} <code>CachedDownloader.CACHE</code>.
    */
   public static void setCacheDir(String cacheDirPath)
   {
      // Serialises concurrent setup calls on the shared cache.
      synchronized (CACHE)
      {
         CACHE.setupPersistentCache(cacheDirPath);
      }
   }

   /**
    * @param cache
    * @param fileInfo
    * @param cacheable
    * @param from_cis
    * @return the validated cached data, or null
    */
   private static final Object useStaleResult(TileCache cache, FileInfo fileInfo, Cacheable cacheable,
                                              InputStream from_cis)
   {
      // The cached copy is returned only if it still validates. An invalid copy is removed from
      // the cache. A null stream gives null.
      Object validatedData = null;
      if (from_cis != null)
      {
         validatedData = cacheable.validate(from_cis);
         if (validatedData == null)
         {
            cache.removeFile(fileInfo);
         }
      }

      return validatedData;
   }
}
