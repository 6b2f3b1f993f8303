/*
 * Holds one header name and value as plain public fields, stored as given.
 */
package com.garrobex.metrics.http;

/**
 * One http header: a name and its value.
 */
public class HttpHeader {

  public String name;

  public String value;

  public HttpHeader(String name, String value) {
      this.name = name;
      this.value = value;
  }
}
