// Stand-in for the Facebook SDK's HttpMethod (the Graph stand-in answers GET only).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
