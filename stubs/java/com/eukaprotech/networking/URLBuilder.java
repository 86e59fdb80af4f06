// Stand-in for the eukaprotech networking library's URLBuilder: a URL with its query string.
package com.eukaprotech.networking;

public class URLBuilder {

    public static String build(String url, Parameters parameters) {
        return url + "?" + parameters;
    }
}
