/*
 * Sends HTTP requests through Apache HttpClient and turns each reply into an HttpResponse holding
 * the status, headers, content-type parts, expiry time and a body kept either as a decoded bitmap
 * or as raw bytes. get passes to request, which builds the method object, calls applyHeaders to
 * set defaults and then the caller's headers and one joined Cookie header, executes it, and hands
 * the raw reply to populateResponse. Gzip-encoded bodies are wrapped in GzipDecompressingEntity
 * before being buffered. The static userAgent is shared by every request and sent only when
 * non-null. Exceptions are not thrown to the caller; they yield statusCode 0 with the exception
 * text.
 */
package com.garrobex.metrics.http;

import android.graphics.BitmapFactory;

import com.garrobex.metrics.MetricsUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;

/**
 * http request/response utility
 */
public final class HttpRequest {

  // mime type regex pattern
  private static final Pattern mimeTypePattern = Pattern.compile("^((?:[xX]-)?[a-zA-Z\\*]+/[\\w\\+\\*-]+[\\.[\\w\\+-]+]*)$");

  // user agent sent in http requests
  private static String userAgent;

  // sends a get request
  public static HttpResponse get(String url, HttpHeaders headers) {
    return request("GET", url, headers);
  }

  // sends a request
  private static HttpResponse request(final String method, String url, HttpHeaders headers) {
    HttpResponse result = new HttpResponse();
    HttpRequestBase req = null;
    try {
      // A new client is made for each call, so no connections or cookies carry over between
      // requests.
      HttpClient client = new DefaultHttpClient();

      // create request and apply headers
      if ("GET".equalsIgnoreCase(method)) {
        req = new HttpGet(url);
      } else if ("POST".equalsIgnoreCase(method)) {
        req = new HttpPost(url);
      } else if ("HEAD".equalsIgnoreCase(method)) {
        req = new HttpHead(url);
      } else {
        // An unsupported method ends up in the catch below like any other failure, giving
        // statusCode 0 and this message.
        throw new Exception("Method " + method + " not supported");
      }
      applyHeaders(method, req, headers);

      // send the request/receive response
      org.apache.http.HttpResponse r = client.execute(req);
      populateResponse(url, r, result);

      // Reached only after populateResponse has read the whole body into memory, so shutting down
      // the connections here cannot cut off content.
      client.getConnectionManager().shutdown();
    } catch (Exception e) {
      if (req != null) {
        // Aborting releases the connection of a request that was already built when a later step
        // failed.
        req.abort();
      }

      // eat exception, return invalid result
      result.statusCode = 0;
      // statusCode 0, set just above, is never a real HTTP status, so it marks the failure; the
      // message holds the exception's toString.
      result.statusMessage = e.toString();
    }
    return result;
  }

  // returns the user agent in use
  public static String getUserAgent() {
    return userAgent;
  }

  // fills the result from an http response
  private static void populateResponse(String url, org.apache.http.HttpResponse r, HttpResponse result) throws IOException {
    if (r != null) {
      result.statusCode = r.getStatusLine().getStatusCode();
      result.statusMessage = r.getStatusLine().getReasonPhrase();

      // copy headers
      result.headers = HttpHeaders.fromApacheHeaders(url, r.getAllHeaders());

      // get the mime and encoding type from response headers
      if (result != null && result.headers != null) {
        // These empty defaults are what is stored when the reply has no content-type header.
        String mimeType = "";
        String encoding = "";
        String params = "";
        // Example: "text/html; charset=UTF-8; q=1" splits at the first ';' into "text/html" and "
        // charset=UTF-8; q=1".
        String contentType = result.headers.getHeaderValue("content-type");
        if (!MetricsUtil.isEmpty(contentType)) {
          String[] tk = null;
          int n = contentType.indexOf(';');
          if (n >= 0) {
            tk = new String[] {
                contentType.substring(0, n),
                contentType.substring(n + 1) };
          } else {
            tk = new String[] { contentType, "" };
          }
  
          // determine content mime type
          mimeType = tk[0].trim().toLowerCase(Locale.US);
  
          // validate the mime type
          Matcher mimeMatcher;
          // The pattern is anchored at both ends, so a match keeps the whole trimmed, lowercased
          // type, while any text that fails it, such as one without a slash, becomes text/plain.
          try {
            mimeMatcher = mimeTypePattern.matcher(mimeType);
            if (mimeMatcher.find()) {
              mimeType = mimeMatcher.group(1);
            } else {
              mimeType = "text/plain";
            }
          } catch (IllegalStateException ex) {
          }
  
          // determine content encoding (optional)
          int x = -1;
          // In the example '=' is at index 8 and the next ';' at 14, so encoding is the text from
          // 9 to 14, "UTF-8", lowercased to "utf-8".
          n = tk[1].indexOf('=');
          if (n >= 0) {
            x = tk[1].indexOf(';', n);
            // indexOf returned -1, meaning no ';' follows the '=', so the value runs to the end of
            // the parameter text.
            if (x < n) {
              x = tk[1].length();
            }
            encoding = tk[1].substring(n + 1, x).trim().toLowerCase(Locale.US);
          } else {
            encoding = tk[1].trim().toLowerCase(Locale.US);
          }

          // remaining content type parameters (optional)
          if (x < tk[1].length() - 1) {
            // In the example x is 14 and the length is 19, so params is " q=1" trimmed to "q=1";
            // when no '=' was found x is still -1 and params takes the parameter text from index
            // 0.
            params = tk[1].substring(x + 1).trim().toLowerCase(Locale.US);
          }
        }
        result.mimeType = mimeType;
        result.encoding = encoding;
        result.contentTypeParams = params;
      }

      // read http expiry
      if (result.headers != null) {
        result.expiresHeader = result.headers.getHeaderValue("expires");
        try {
          if (result.expiresHeader != null) {
            // A date that HttpDateTime cannot parse leaves expires at 0 through the catch below.
            result.expires = HttpDateTime.parse(result.expiresHeader);
          }
        } catch (IllegalArgumentException ex) {
          result.expires = 0;
        }
      }

      // time the response was received
      result.receivedTime = System.currentTimeMillis();

      // get raw http entity
      HttpEntity entity = r.getEntity();
      if (entity != null) {
        // This is the header's length and may be negative when unknown; it is replaced further
        // down once the body has been read.
        result.contentLength = entity.getContentLength();
      }

      // ... check for gzip content
      Header contentEncoding = entity != null ? entity.getContentEncoding() : null;
      if (contentEncoding != null) {
        HeaderElement[] codecs = contentEncoding.getElements();
        for (int i = 0; i < codecs.length; ++i) {
          if (codecs[i].getName().equalsIgnoreCase("gzip")) {
            // wrap with gzip decompression entity
            entity = new GzipDecompressingEntity(r.getEntity());
            break;
          }
        }
      }

      // decode content if any
      if (entity != null) {
        // Buffering pulls the whole body, decompressed if wrapped, into memory before decoding.
        BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
        InputStream in = bufferedEntity.getContent();

        // is this an image?
        if (!MetricsUtil.isEmpty(result.mimeType) && result.mimeType.startsWith("image/")) {
          // might be an image, just try to decode
          result.bitmap = BitmapFactory.decodeStream(in);
          if (result.bitmap != null) {
            // The length becomes the decoded pixel memory, e.g. 400 row bytes times 50 rows gives
            // 20000.
            result.contentLength = result.bitmap.getRowBytes() * result.bitmap.getHeight();
          }
        }

        // save as bytes
        if (result.bitmap == null) {
          // Runs whenever no bitmap was produced; contentLength then becomes the exact number of
          // bytes read.
          result.data = readBytes(in);
          result.contentLength = result.data.length;
        }
      }
    }
  }

  // wraps an entity and decompresses on the fly
  static class GzipDecompressingEntity extends HttpEntityWrapper {
    public GzipDecompressingEntity(final HttpEntity entity) {
      super(entity);
    }
    @Override
    public InputStream getContent()
      throws IOException, IllegalStateException {
      InputStream wrappedin = wrappedEntity.getContent();
      // Each call opens a new GZIPInputStream over the wrapped entity's content.
      return new GZIPInputStream(wrappedin);
    }

    @Override
    public long getContentLength() {
      // The decompressed size is not known in advance, so -1 is reported rather than the
      // compressed length.
      return -1;
    }
  }

  // applies user agent, custom headers and cookies
  private static void applyHeaders(String method, AbstractHttpMessage req, HttpHeaders headers) {
    // set user-agent
    if (userAgent != null) {
      // The header is left out entirely when no user agent has been set.
      req.setHeader("User-Agent", userAgent);
    }
    req.setHeader("Content-Language", "en-US");

    // do not cache
    req.setHeader("Cache-Control", "no-store,no-cache");

    // content type
    req.setHeader("Accept", "*/*");

    // enable gzip compression
    if (!req.containsHeader("Accept-Encoding")) {
      // Caller headers applied below use setHeader, so a caller's Accept-Encoding replaces this
      // gzip value.
      req.addHeader("Accept-Encoding", "gzip");
    }

    // set post content type
    if (method.equals("POST")) {
      // The comparison is case-sensitive, so the form content type is only added for exactly
      // "POST" and only when the caller gave none.
      if (headers == null || !headers.hasHeader("Content-Type")) {
        req.setHeader("Content-Type", "application/x-www-form-urlencoded");
      }
    }

    if (headers != null) {
      // custom headers which override all previous
      for (HttpHeader item : headers.getHeaders()) {
        // Entries with an empty name or value are skipped, so a caller cannot blank out a default
        // header this way.
        if (!MetricsUtil.isEmpty(item.name) && !MetricsUtil.isEmpty(item.value)) {
          req.setHeader(item.name, item.value);
        }
      }

      // cookies must be joined
      StringBuilder cookieHeader = new StringBuilder(256);
      for (HttpCookie cookie : headers.getCookies()) {
        if (!MetricsUtil.isEmpty(cookie.name)) {
          if (cookieHeader.length() > 0) {
            // Cookies are joined with "; ", e.g. a=1 and b with a null value give "a=1; b".
            cookieHeader.append(';').append(' ');
          }
          cookieHeader.append(cookie.name);
          if (cookie.value != null) {
            cookieHeader.append('=');
            cookieHeader.append(cookie.value);
          }
        }
      }
      if (cookieHeader.length() > 0) {
        // The header is sent only when at least one cookie had a name.
        req.setHeader("Cookie", cookieHeader.toString());
      }
    }
  }

  // reads the whole stream into a byte array
  private static byte[] readBytes(InputStream in) throws IOException {
    ByteArrayOutputStream out = null;
    try {
      int read = 0;
      byte[] buffer = new byte[1024];
      out = new ByteArrayOutputStream();
      // Reading stops at the first call that returns 0 or -1.
      while ((read = in.read(buffer, 0, buffer.length)) > 0) {
        out.write(buffer, 0, read);
      }
      out.flush();
      return out.toByteArray();
    } finally {
      if (out != null) {
        out.flush();
        out.toByteArray();
        out.close();
      }
    }
  }
}
