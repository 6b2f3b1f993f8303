/*
 * A plain holder for one response's status, headers, content type parts, expiry and body. All
 * fields are public and mutable; per the field comments, the body lands in bitmap for images and
 * in data otherwise.
 */
package com.garrobex.metrics.http;

import android.graphics.Bitmap;

/**
 * The result of an HttpRequest; statusCode 0 marks a request that failed.
 */
public class HttpResponse {

  public int statusCode;

  public String statusMessage;

  public HttpHeaders headers;

  public String mimeType;

  public String encoding;

  public String contentTypeParams;

  public String expiresHeader;

  /**
   * time in milliseconds from the Expires header, 0 if there is none or it can't be read
   */
  public long expires;

  public long receivedTime;

  public long contentLength;

  /**
   * the decoded body of an image response
   */
  public Bitmap bitmap;

  /**
   * the body of any other response
   */
  public byte[] data;
}
