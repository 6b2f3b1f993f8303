/*
 * Parses Set-Cookie style header text into cookie objects scoped to the host and path of the URL
 * they came from, and renders a cookie back to header form. parseCookies derives a default domain
 * and path from the URL, then parseCookieHeader walks the header character by character: each
 * comma-separated cookie takes its name and value, then its attributes (secure, expires, max-age,
 * path, domain) up to the next comma. A domain attribute is kept only if it covers the URL's host
 * and is not a bare common second-level label. Cookies left without a domain are dropped from the
 * result.
 */
package com.garrobex.metrics.http;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class HttpCookie {
  /**
   * Must stay in sorted order, because the domain check looks labels up with Arrays.binarySearch.
   */
  private static final String[] SECOND_LEVEL_LABELS = {
      "ac", "co", "com", "ed", "edu", "go", "gouv", "gov", "info",
      "lg", "ne", "net", "or", "org"};

  /**
   * cookie name
   */
  public String name;

  /**
   * cookie value, can be null for Set-Cookie header
   */
  public String value;

  /**
   * time in milliseconds this cookie expires; not positive if no expiry is set
   */
  public long expiry;

  /**
   * domain that this cookie is linked to
   */
  public String domain;

  /**
   * path to which this cookie is linked
   */
  public String path;

  /**
   * whether this cookie is sent only over secure connection
   */
  public boolean secure;

  // lengths of the attribute keywords
  private static final int secureLength = "secure".length();
  /**
   * Used to compare fixed-length prefixes, so "secure" and "HttpOnly" match case-insensitively and
   * also as the start of a longer token.
   */
  private static final int httpOnlyLength = "HttpOnly".length();

  private HttpCookie(String pDomain, String pPath) {
      domain = pDomain;
      path = pPath;
      // -1 marks "no expiry". isExpired and toHeaderString only act on positive values.
      expiry = -1;
  }

  /**
   * Leaves domain and path null and expiry at 0, which also counts as no expiry.
   */
  public HttpCookie() {
  }

  /**
   * Cookie format: cookie name, then equals, then cookie value and finally attributes set if any: example:
   * <name>=<value>; expires=<expires rfc 0822>; path=/; domain=<domain>
   */
  public static HttpCookie parse(String setCookieHeader) {
      HttpCookie cookie = null;
      // With no URL domain, cookies can only get a domain from their own domain attribute, so a
      // header lacking one makes this return null.
      ArrayList<HttpCookie> parseCookies = parseCookieHeader(null, null, setCookieHeader);
      if (parseCookies.size() > 0) {
          cookie = parseCookies.get(0);
      }
      return cookie;
  }

  public static ArrayList<HttpCookie> parseCookies(String currentUrl, String setCookieHeader) {
      // default values
      String[] defaultLocationAttributes = null;

      // get domain and path from the url: path and domain provided by the server are
      // filtered against them, so a server cannot set a cookie that would be sent to other servers
      Uri uri = Uri.parse(currentUrl);
      String host = uri.getHost();
      String path = uri.getPath();
      if ((host != null) && (path != null)) {
          // Lowercases the host and path and forces the path to start with '/'; an empty path
          // becomes "/". A URL with no host or path leaves defaultLocationAttributes null, and the
          // result is an empty list.
          defaultLocationAttributes = new String[]{host.toLowerCase(Locale.US), (path.length() == 0 || (path.charAt(0) != '/') ? "/" + path : path).toLowerCase(Locale.US)};

          int iFirstDotPos = defaultLocationAttributes[0].indexOf('.');
          if (iFirstDotPos == -1) {
              // no dot -> only allows localhost with file scheme
              if (uri.getScheme().equalsIgnoreCase("file")) {
                  // A dot-less host is replaced by "localhost" only for the file scheme; any other
                  // dot-less host is kept as it is.
                  defaultLocationAttributes[0] = "localhost";
              }
          } else if (iFirstDotPos == defaultLocationAttributes[0].lastIndexOf('.')) {
              // if there is exactly one dot, add a dot before it
              defaultLocationAttributes[0] = "." + defaultLocationAttributes[0];
          }

          // path part must start with a '/', so cannot be null nor empty
          if (defaultLocationAttributes[1].charAt(0) == '/') {
              // path attribute: strip the query part
              int iQuery = defaultLocationAttributes[1].indexOf('?');
              // The query part is stripped here when the path carries one.
              if (iQuery != -1) {
                  defaultLocationAttributes[1] = defaultLocationAttributes[1].substring(0, iQuery);
              }
          } else {
              // problem
              defaultLocationAttributes = null;
          }
      }

      ArrayList<HttpCookie> cookies;
      if (defaultLocationAttributes == null) {
          cookies = new ArrayList<HttpCookie>(); // empty
      } else {
          // path attribute: strip after the last / to avoid any detail data here
          if (defaultLocationAttributes[1].length() > 1) {
              int iSlash = defaultLocationAttributes[1].lastIndexOf('/');
              // Keeps the directory part, for example "/a/b.html" becomes "/a". For "/index.html"
              // the last slash is at 0, so the increment keeps "/" instead of an empty path. A
              // path of just "/" skips this block.
              if (iSlash <= 0) {
                  iSlash++; // avoid 0 length => keep at least the starting /
              }
              defaultLocationAttributes[1] = defaultLocationAttributes[1].substring(0, iSlash);
          }

          cookies = parseCookieHeader(defaultLocationAttributes[0], defaultLocationAttributes[1], setCookieHeader);
      }

      return cookies;
  }

  /**
   * Cookie format: cookie name, then equals, then cookie value and finally attributes set if any: example:
   * <name>=<value>; expires=<expires rfc 0822>; path=/; domain=<domain>
   */
  @SuppressLint("DefaultLocale")
  private static ArrayList<HttpCookie> parseCookieHeader(String urlDomain, String urlPath, String setCookieHeader) {
      ArrayList<HttpCookie> cookies = new ArrayList<HttpCookie>();
      if (setCookieHeader == null) {
          return cookies;
      }

      int iStart = 0, iEnd, iEq, inputLength = setCookieHeader.length();
      // Each pass of this loop reads one cookie. The inner attribute loop leaves iStart just past
      // the comma that separates cookies.
      while ((iStart >= 0) && (iStart < inputLength)) {
          if (setCookieHeader.charAt(iStart) == ' ') { // skip leading spaces
              iStart++;
              continue;
          }

          iEnd = setCookieHeader.indexOf(';', iStart);
          iEq = setCookieHeader.indexOf('=', iStart);
          HttpCookie oneCookie = new HttpCookie(urlDomain, urlPath);
          // A ';' before any '=' or no '=' at all makes the whole token the name with a null
          // value, for example "flag; path=/".
          if (((iEnd != -1) && (iEnd < iEq)) || (iEq == -1)) { // no value
              if (iEnd == -1) {
                  iEnd = inputLength;
              }
              oneCookie.name = setCookieHeader.substring(iStart, iEnd);
              oneCookie.value = null;
          } else {
              oneCookie.name = setCookieHeader.substring(iStart, iEq);
              // When the value is quoted, the ';' search starts at the closing quote, so a ';'
              // inside the quotes does not end the value. A missing closing quote stops parsing
              // and returns the cookies found so far.
              if ((iEq < inputLength - 1) && (setCookieHeader.charAt(iEq + 1) == '"')) { // quoted string: search for the ending " so that a ; inside it is skipped
                  iStart = setCookieHeader.indexOf('"', iEq + 2);
                  if (iStart == -1) { // no ending quote => problem
                      return cookies;
                  }
              }
              iEnd = setCookieHeader.indexOf(';', iStart);
              if (iEnd == -1) {
                  iEnd = inputLength;
              }
              // Values longer than 4096 characters are cut to the first 4096 characters after '=',
              // and the rest up to the ';' is skipped.
              if (iEnd - iEq > 4096) { // limit cookie size to 4 kB
                  oneCookie.value = setCookieHeader.substring(iEq + 1, iEq + 1 + 4096);
              } else if ((iEq + 1 == iEnd) || (iEnd < iEq)) { // name without value
                  oneCookie.value = "";
              } else {
                  oneCookie.value = setCookieHeader.substring(iEq + 1, iEnd);
              }
          }

          // iStart now sits on the ';' after the value, or at the input end.
          iStart = iEnd;
          // parse the attributes: ';' separates attributes, ',' ends the cookie
          while ((iStart >= 0) && (iStart < inputLength)) {
              if (setCookieHeader.charAt(iStart) == ' ') { // skip spaces
                  iStart++;
                  continue;
              }
              if (setCookieHeader.charAt(iStart) == ';') { // attribute
                  iStart++;
                  continue;
              }
              // A comma ends this cookie's attributes, and the outer loop then starts the next
              // cookie.
              if (setCookieHeader.charAt(iStart) == ',') { // cookie separator
                  iStart++;
                  break;
              }
              if (inputLength - iStart >= secureLength && setCookieHeader.substring(iStart, iStart + secureLength).equalsIgnoreCase("secure")) {
                  // === secure attribute
                  iStart += secureLength;
                  oneCookie.secure = true;
                  if (iStart != inputLength) {
                      if (setCookieHeader.charAt(iStart) == '=') {
                          iStart++; // also accept 'secure='
                      }
                      continue; // loop again
                  }
              } else if (inputLength - iStart >= httpOnlyLength && setCookieHeader.substring(iStart, iStart + httpOnlyLength).equalsIgnoreCase("httponly")) {
                  // === httpOnly attribute: skipped
                  iStart += httpOnlyLength;
                  // HttpOnly is recognised only so that its token is skipped; no field records it.
                  if (iStart != inputLength) {
                      if (setCookieHeader.charAt(iStart) == '=') {
                          iStart++; // also accept 'httponly='
                      }
                      continue; // loop again
                  }
              } else { // could be an attribute (max-age, path, domain, expires, version,...): take value between = and the next ; or , as the attribute value
                  iEq = setCookieHeader.indexOf('=', iStart);
                  if (iEq > 0) {
                      String attributeName = setCookieHeader.substring(iStart, iEq).toLowerCase(Locale.US);
                      // special case for expires: a comma can be part of the date, so skip a comma close to the '='
                      if (attributeName.equals("expires")) {
                          // Keeps the comma that follows a weekday name inside a date from ending
                          // the value. In "expires=Wed, ..." the comma is four characters after
                          // '=', so the value search restarts past it. The value itself is still
                          // taken from iEq + 1, so it keeps the full date.
                          iEnd = setCookieHeader.indexOf(',', iEq);
                          if ((iEnd != -1) && (iEnd - iEq <= 10)) {
                              iStart = iEnd + 1;
                          }
                      }

                      int iEnd1 = setCookieHeader.indexOf(';', iStart),
                          iEnd2 = setCookieHeader.indexOf(',', iStart);
                      // The value ends at whichever of the next ';' or ',' comes first, or at the
                      // end of the input.
                      if ((iEnd1 == -1) && (iEnd2 == -1)) { // value runs to the end of the string
                          iStart = inputLength;
                      } else {
                          // -> smaller value != -1 is the end of the attribute value
                          if (iEnd1 == -1) {
                              iStart = iEnd2;
                          } else {
                              if (iEnd2 == -1) {
                                  iStart = iEnd1;
                              } else {
                                  iStart = Math.min(iEnd1, iEnd2);
                              }
                          }
                      }
                      String attributeValue = setCookieHeader.substring(iEq + 1, iStart);
                      // remove quotes around the attribute value if any
                      if ((attributeValue.length() > 2) && (attributeValue.charAt(0) == '"')) {
                          int iQuote = attributeValue.indexOf('"', 1);
                          if (iQuote > 0) { // != -1 => ending quote to remove
                              attributeValue = attributeValue.substring(1, iQuote);
                          }
                      }

                      if (attributeName.equals("expires")) {
                          // convert the date to time in milliseconds; an invalid date is ignored
                          try {
                              oneCookie.expiry = HttpDateTime.parse(attributeValue);
                          } catch (IllegalArgumentException e) {
                          }
                      } else if (attributeName.equals("max-age")) {
                          // seconds from now; an invalid number is ignored
                          try {
                              // max-age is seconds from now. "max-age=3600" sets expiry to the
                              // current time plus 3,600,000 ms. A later expires or max-age
                              // attribute overwrites an earlier one.
                              oneCookie.expiry = System.currentTimeMillis() + 1000 * Long.parseLong(attributeValue);
                          } catch (NumberFormatException e) {
                          }
                      } else if (attributeName.equals("path")) {
                          // An empty path attribute keeps the default path derived from the URL.
                          if (attributeValue.length() > 0) {
                              oneCookie.path = attributeValue;
                          }
                      } else if (attributeName.equals("domain") && (attributeValue.length() > 0)) {
                          // === a host can only set a cookie for its own domain
                          int iDot;
                          // A value whose only dot is the leading one, such as ".com", gets no
                          // domain, so the cookie is dropped.
                          if ((iDot = attributeValue.lastIndexOf('.')) == 0) {
                              // only a leading dot: not accepted
                              oneCookie.domain = null;
                          } else {
                              // check if last part only contains numbers => in this case, the domain is an IP address
                              try {
                                  // A purely numeric last label marks an IP address, which is kept
                                  // only when it equals the URL host exactly. With no URL host, it
                                  // is always dropped.
                                  Integer.parseInt(attributeValue.substring(iDot + 1));
                                  // an IP address is only accepted if it matches the host exactly
                                  if (!attributeValue.equals(urlDomain)) {
                                      oneCookie.domain = null;
                                  }
                              } catch (NumberFormatException e) {
                                  // lower case domain, check if begins with a dot or not => if not, add the dot
                                  attributeValue = attributeValue.toLowerCase(Locale.US);
                                  if (attributeValue.charAt(0) != '.') {
                                      attributeValue = "." + attributeValue;
                                      // Keeps iDot pointing at the last dot in the now
                                      // dot-prefixed value.
                                      iDot++;
                                  }

                                  // next step: compare the domain against the domain the cookie has been received from
                                  if (urlDomain != null) {
                                      if (urlDomain.endsWith(attributeValue.substring(1))) { // substring(1) to remove the dot in front
                                          int iAttrLengh = attributeValue.length(), iURLLength = urlDomain.length();
                                          // the host must be the domain itself or a subdomain of it
                                          if ((iURLLength <= iAttrLengh - 1) || (urlDomain.charAt(iURLLength - iAttrLengh) == '.')) {
                                              // reject a domain made of a common second level label and a two letter top level label
                                              if ((iAttrLengh == iDot + 3) && (iAttrLengh >= 6) && (iAttrLengh <= 8)) {
                                                  String sLevel2 = attributeValue.substring(1, iDot);
                                                  if (Arrays.binarySearch(SECOND_LEVEL_LABELS, sLevel2) >= 0) {
                                                      attributeValue = null; // cookie won't be used
                                                  }
                                              }
                                              oneCookie.domain = attributeValue;
                                          } else {
                                              // the host only ends with the same letters: cookie will not be accepted
                                              oneCookie.domain = null;
                                          }
                                      } else {
                                          // no match with the url => this cookie isn't intended for this domain
                                          oneCookie.domain = null;
                                      }
                                  } else { // no url domain to check against
                                      // Without a URL host to compare against, any non-numeric
                                      // domain is accepted, with a dot added in front.
                                      oneCookie.domain = attributeValue;
                                  }
                              }
                          }
                      } // nothing for any other attribute
                      continue; // loop again here
                  }
                  // no '=' left: stop parsing
                  iStart = inputLength;
                  continue;
              }
              // Reached when "secure" or "httponly" ends the input, which also ends the outer
              // loop.
              break;
          }

          // only cookies with a domain are kept
          if (oneCookie.domain != null) {
              // Cookies whose domain is null are silently dropped. This covers rejected domain
              // attributes, and with parse, every cookie that has no domain attribute.
              cookies.add(oneCookie);
          }
      }
      return cookies;
  }

  public final boolean isExpired() {
      // An expiry of 0 or below never expires.
      return (this.expiry > 0) && (this.expiry < System.currentTimeMillis());
  }

  /** renders cookie to a name/value string for user friendly output */
  @SuppressLint({"DefaultLocale", "HardcodedLocale"})
  public final String toHeaderString() {
      // Produces "name=value" followed by optional expires, path and domain attributes, for
      // example "sid=abc; path=/; domain=.example.com". A null name or value still emits the '='.
      StringBuilder summary = new StringBuilder();
      if (this.name != null) {
          summary.append(this.name);
      }
      summary.append('=');
      if (this.value != null) {
          summary.append(this.value);
      }
      if (this.expiry > 0) {
          summary.append(';').append(' ').append("expires").append('=');
          // The expiry is formatted in UTC with an abbreviated weekday and month, followed by the
          // literal "GMT".
          Time time = new Time("UTC");
          time.set(this.expiry);
          summary.append(time.format("%a, %d-%b-%Y %H:%M:%S GMT"));
      }
      if (this.path != null) {
          summary.append(';').append(' ').append("path").append('=').append(this.path);
      }
      if (this.domain != null) {
          summary.append(';').append(' ').append("domain").append('=').append(this.domain);
      }

      return summary.toString();
  }
}
