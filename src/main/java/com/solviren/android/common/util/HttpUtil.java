package com.solviren.android.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpUtil provides a series of static helper methods for
 * executing various HTTP requests.
 */
public class HttpUtil {

    public static final String ACCEPT_HEADER = "Accept";

    private static final String LOG_TAG = "mq.util.httputil";

    /**
     * Connect timeout in ms. It is also the fallback when a timeout of zero or less is passed.
     */
    private static final int CONNECTION_TIMEOUT = 10000;

    // Default socket read timeout in ms.
    private static final int READ_TIMEOUT = 3000;

    /**
     * Converts the input stream to a string. Prefer {@link #executeAsStream(String)}
     * rather than using {@code #execute(String)} to save on potential memory
     * constraints.
     *
     * @param is The stream to read; it is closed afterwards.
     * @return String
     */
    public static String convertStreamToString(final InputStream is) throws IOException {
        // A null stream yields "" rather than null.
        String response = "";
        if (is != null) {
            final Writer writer = new StringWriter();
            final char[] buffer = new char[1024];

            try {
                // The body is always decoded as UTF-8, whatever charset the response declares.
                final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n = -1;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            }
            finally {
                // The stream is closed even when reading fails, so callers must not reuse it.
                is.close();
            }

            response = writer.toString();
        }

        return response;
    }

    /**
     * Executes an HTTP request against the specified URL.
     *
     * @param url The URL to execute the request against.
     * @return String
     * @throws IOException
     */
    public static String execute(String url) throws IOException {
        // Uses 10 s for both connecting and reading, whereas executeAsStream(String) uses 3 s.
        return execute(url, CONNECTION_TIMEOUT);
    }

    /**
     * Executes an HTTP request against the specified URL with the specified connection timeout.
     *
     * @param url The URL to execute the request against.
     * @return String
     * @throws IOException
     */
    public static String execute(String url, int connTimeout) throws IOException {
        return execute(url, null, connTimeout);
    }

    /**
     * Executes an HTTP request against the specified URL with the specified headers and connection timeout.
     *
     * @param url The URL to execute the request against.
     * @param headers The headers to add to the request.
     * @param connTimeout The connection timeout in ms.
     * @return String
     * @throws IOException
     */
    public static String execute(String url, Map headers, int connTimeout) throws IOException {
        String response;
        // A missing entity gives a null stream, which becomes "".
        final InputStream entity = executeAsStream(url, headers, connTimeout);
        response = convertStreamToString(entity);
        return response;
    }

    /**
     * Executes an HTTP request against the specified URL. Prefer this method over
     * {@link #execute(String)} to save on potential memory constraints.
     *
     * @param url The URL to execute the request against.
     * @return InputStream
     */
    public static InputStream executeAsStream(String url) throws IOException {
        return executeAsStream(url, null, READ_TIMEOUT);
    }

    /**
     * Executes an HTTP request against the specified URL with the specified timeout. Prefer this method over
     * {@link #execute(String)} to save on potential memory constraints.
     *
     * @param url The URL to execute the request against.
     * @return InputStream
     */
    public static InputStream executeAsStream(String url, int timeout) throws IOException {
        return executeAsStream(url, null, timeout);
    }

    /**
     * Executes an HTTP request against the specified URL with the specified headers. Prefer this method over
     * {@link #execute(String)} to save on potential memory constraints.
     *
     * @param url The URL to execute the request against.
     * @param headers The headers to add to the request.
     * @return InputStream
     */
    public static InputStream executeAsStream(String url, Map headers) throws IOException {
        // -1 selects the defaults in getHttpConnectionParams: 10 s to connect and 3 s to read.
        return executeAsStream(url, headers, -1);
    }

    /**
     * Executes an HTTP request against the specified URL with the specified headers and timeout. Prefer this method over
     * {@link #execute(String)} to save on potential memory constraints.
     *
     * @param url The URL to execute the request against.
     * @param headers The headers to add to the request.
     * @param connTimeout The timeout in ms used both for connecting and for reading.
     * @return InputStream
     */
    public static InputStream executeAsStream(String url, Map headers, int connTimeout) throws IOException {
        // The caller owns the returned stream and must close it. Each call creates a new
        // DefaultHttpClient.
        InputStream response;

        // The same value serves as both the connect and the read timeout.
        final HttpParams params = getHttpConnectionParams(connTimeout, connTimeout);
        final HttpClient httpClient = new DefaultHttpClient(params);

        final HttpGet get = new HttpGet(url);
        try {
            if (headers != null) {
                // Keys and values must be Strings; any other type raises ClassCastException, which
                // the catch rethrows.
                Iterator it = headers.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    String value = (String) headers.get(key);
                    get.addHeader(key, value);
                }
            }

            final HttpResponse getResponse = httpClient.execute(get);
            final HttpEntity getResponseEntity = getResponse.getEntity();

            // A missing entity (e.g. a 204 response) yields a null stream.
            if (getResponseEntity == null) {
                response = null;
            }
            else {
                // The GZIPInputStream constructor reads the gzip header, so an IOException can
                // occur here and is handled by the catch.
                if (isGZIPEncoded(getResponseEntity)) {
                    response = new GZIPInputStream(getResponseEntity.getContent());
                }
                else {
                    response = getResponseEntity.getContent();
                }
            }
        }
        catch (Exception e) {
            // Abort releases the connection. The original exception, checked or not, then
            // propagates unwrapped.
            get.abort();
            String msg = "Error while retrieving response from " + url + ", " + e;
            // sneakyThrow never returns; the throw keyword here only satisfies the compiler.
            throw HttpUtil.<RuntimeException>sneakyThrow(e);
        }
        return response;
    }

    /**
     * Executes an HTTP POST request against the specified URL with the given form parameters.
     *
     * @param url The URL to execute the request against.
     * @param formParams The form parameters to send.
     * @return InputStream
     */
    public static InputStream executePostAsStream(String url, Map formParams) {
        // No headers and no body, with the 3 s read timeout.
        return executePostAsStream(url, null, formParams, null);
    }

    public static InputStream executePostAsStream(String url, Map formParams, int connTimeout) {
        return executePostAsStream(url, null, formParams, connTimeout, null);
    }

    /**
     *
     * @param url
     * @param headers headers to add/override
     * @param formParams form parameters to send, can be null
     * @param connTimeout socket read timeout in ms
     * @param post_body body of the post, can be null
     * @return inputstream of the body
     */
    public static InputStream executePostAsStream(String url, Map headers, Map formParams, int connTimeout,
            String post_body) {
        String msg;
        // The connect timeout is always CONNECTION_TIMEOUT; only the read timeout varies.
        final HttpParams httpParams = getHttpConnectionParams(CONNECTION_TIMEOUT, connTimeout);
        final HttpClient httpClient = new DefaultHttpClient(httpParams);
        final HttpPost postRequest = new HttpPost(url);
        InputStream response = null;
        if (headers != null) {
            final Iterator it = headers.keySet().iterator();
            while (it.hasNext()) {
                final String key = (String) it.next();
                final String value = (String) headers.get(key);
                postRequest.addHeader(key, value);
            }
        }

        if (post_body != null) {
            // getBytes uses the platform default charset.
            postRequest.setEntity(new ByteArrayEntity(post_body.getBytes()));
        }

        try {
            // When both a body and formParams are given, the form entity replaces the body because
            // it is set later.
            if (formParams != null) {
                final ArrayList pairs = new ArrayList(formParams.size());
                Iterator keys = formParams.keySet().iterator();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = (String) formParams.get(key);
                    pairs.add(new BasicNameValuePair(key, value));
                }
                final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs);
                postRequest.setEntity(entity);
            }
            final HttpResponse getResponse = httpClient.execute(postRequest);
            final int statusCode = getResponse.getStatusLine().getStatusCode();
            msg = "StatusCode: " + statusCode;
            // Only 200, 201 and 204 are accepted. Any other status returns null, just as 204 does,
            // so callers cannot tell an error from an empty reply.
            if (!(statusCode == 200 || statusCode == 204 || statusCode == 201)) {
                msg = "Error " + statusCode + " while retrieving response from " + url;
                return null;
            }
            else if (statusCode == 204) {
                return null;
            }
            final HttpEntity getResponseEntity = getResponse.getEntity();

            if (getResponseEntity != null) {
                response = getResponseEntity.getContent();
            }
        }
        catch (Exception e) {
            // Failures are swallowed and null is returned.
            postRequest.abort();
            msg = "Error while retrieving response from " + url + ", " + e.getMessage();
        }

        return response;
    }

    public static InputStream executePostAsStream(String url, Map headers, Map formParams, String post_body) {
        return executePostAsStream(url, headers, formParams, READ_TIMEOUT, post_body);
    }

    /*
     * httpParams for apaches httpClient.
     */
    private static HttpParams getHttpConnectionParams(int connTimoutMS, int soTimeoutMS) {

        final HttpParams params = new BasicHttpParams();
        // Set the socket buffer size
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // Use HTTP/1.1 with UTF-8 content.
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");
        // Disables Expect: 100-continue, so the body is sent without waiting for the server's
        // go-ahead.
        HttpProtocolParams.setUseExpectContinue(params, false);

        // Set the timeout in milliseconds until a connection is established.
        int connTimeoutMS = connTimoutMS <= 0 ? CONNECTION_TIMEOUT : connTimoutMS;
        // A value of zero or less falls back to CONNECTION_TIMEOUT.
        HttpConnectionParams.setConnectionTimeout(params, connTimeoutMS);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int so_timeoutMS = soTimeoutMS <= 0 ? READ_TIMEOUT : soTimeoutMS;
        // A value of zero or less falls back to READ_TIMEOUT.
        HttpConnectionParams.setSoTimeout(params, so_timeoutMS);
        return params;
    }

    /**
     * Checks the HttpEntity to see if it is encoded with GZIP.
     *
     * @param entity The HttpEntity we will check to see if GZIP.
     *
     * @return boolean Whether the response came back GZIP.
     */
    private static boolean isGZIPEncoded(final HttpEntity entity) {
        // With no Content-Encoding header, the entity is treated as not gzip.
        final Header contentEncoding = entity.getContentEncoding();

        boolean isGZIPEncoded = false;
        if (contentEncoding != null) {
            final HeaderElement[] codecs = contentEncoding.getElements();
            for (int i = 0; i < codecs.length; i++) {
                if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                    isGZIPEncoded = true;
                    break;
                }
            }
        }

        return isGZIPEncoded;
    }

    public static String runPost(String url, Map formParams) {
        // Returns null for a failed request, a rejected status, a 204 or a read error.
        InputStream is = executePostAsStream(url, formParams);
        String tempString = null;
        if (is != null) {
            try {
                tempString = convertStreamToString(is);
                // convertStreamToString has already closed the stream; this second close is a
                // repeat.
                is.close();
            }
            catch (IOException e) {
                tempString = null;
            }
        }
        return tempString;
    }

    public static String runRequest(String url, Map headers) throws IOException {
        InputStream is = executeAsStream(url, headers);
        String tempString = null;
        if (is != null) {
            // Unlike runPost, a read error propagates here, while a failure to close is ignored.
            tempString = convertStreamToString(is);
            try {
                is.close();
            }
            catch (IOException e) {
            }
        }
        return tempString;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the cast is erased at runtime. A
        // checked exception therefore escapes without being declared.
        throw (T) thrown;
    }
}
