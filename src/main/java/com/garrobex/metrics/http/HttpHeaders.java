/*
 * Collects response headers as lowercase name/value pairs together with the cookies parsed from
 * them, and answers lookups by exact name. fromApacheHeaders fills both lists from an Apache
 * header array, sending every cookie or set-cookie value to HttpCookie.parseCookies with the
 * request URL. Later lookups compare names exactly, so they must use the lowercase form stored
 * here.
 */
package com.garrobex.metrics.http;

import com.garrobex.metrics.MetricsUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.Header;

public final class HttpHeaders {

  private ArrayList<HttpHeader> headers;
  private ArrayList<HttpCookie> cookies;

  static HttpHeaders fromApacheHeaders(String url, Header[] rawHeaders) {
      HttpHeaders headers = null;

      // A null array returns null rather than an empty HttpHeaders.
      if (rawHeaders != null) {
          headers = new HttpHeaders();

          // apache
          for (int i = 0; i < rawHeaders.length; i++) {
              Header rawHeader = rawHeaders[i];
              if (rawHeader != null) {
                  String headerName = rawHeader.getName();
                  String headerValue = rawHeader.getValue();

                  if (!MetricsUtil.isEmpty(headerName) && !MetricsUtil.isEmpty(headerValue)) {
                      headerName = headerName.toLowerCase(Locale.US);

                      // The stored value is lowercased, but cookies are parsed from the
                      // original-case value, so cookie names and values keep their case.
                      headers.addHeader(headerName, headerValue.toLowerCase(Locale.US));

                      // Request "cookie" headers are parsed with the same Set-Cookie rules, so
                      // they too are scoped to the URL's host and path.
                      boolean isCookie = ((headerName != null) && (headerName.equals("cookie") || headerName.equals("set-cookie")));
                      if (isCookie) {
                          ArrayList<HttpCookie> parsedCookies = HttpCookie.parseCookies(url, headerValue);
                          headers.cookies.addAll(parsedCookies);
                      }
                  }
              }
          }
      }

      return headers;
  }

  public HttpHeaders() {
      headers = new ArrayList<HttpHeader>();
      cookies = new ArrayList<HttpCookie>();
  }

  private void addHeader(String name, String value) {
      headers.add(new HttpHeader(name, value));
  }

  /**
   * finds the first header in the headers collection whose name
   * equals the argument provided
   */
  private HttpHeader findHeader(String name) {
      // Matching is exact and case-sensitive. The first match wins when a name is repeated.
      for (HttpHeader h : headers) {
          if (h.name != null) {
              if (h.name.equals(name)) {
                  return h;
              }
          }
      }
      return null;
  }

  public final void addCookie(HttpCookie cookie) {
      cookies.add(cookie);
  }

  public final void addCookieNameValue(String name, String value) {
      // Such a cookie has no domain, path or expiry, unlike the ones parseCookies produces.
      HttpCookie c = new HttpCookie();
      c.name = name;
      c.value = value;
      cookies.add(c);
  }

  public final boolean hasHeader(String name) {
      HttpHeader header = findHeader(name);
      return header != null ? true : false;
  }

  public final HttpCookie[] getCookies() {
      HttpCookie[] items = new HttpCookie[cookies.size()];
      return cookies.toArray(items);
  }

  /**
   * finds the first cookie in the cookies collection whose name
   * equals the argument provided
   */
  public final HttpCookie findCookie(String name) {
      for (HttpCookie c : cookies) {
          if (c.name != null) {
              if (c.name.equals(name)) {
                  return c;
              }
          }
      }
      return null;
  }

  public final void setHeader(String name, String value) {
      for (int i = 0; i < headers.size(); i++) {
          HttpHeader header = headers.get(i);
          if (header != null) {
              if (header.name.equals(name)) {
                  headers.remove(i);
                  // Stepping back after a removal keeps the loop from skipping the element that
                  // shifted into slot i, so every header with this name is removed before the new
                  // one is added.
                  i--;
              }
          }
      }
      this.addHeader(name, value);
  }

  public final HttpHeader[] getHeaders() {
      HttpHeader[] items = new HttpHeader[headers.size()];
      return headers.toArray(items);
  }

  public final String getHeaderValue(String name) {
      String value = null;
      HttpHeader header = findHeader(name);
      if (header != null) {
          value = header.value;
      }
      return value;
  }
}
