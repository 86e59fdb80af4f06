// Stand-in for the eukaprotech networking library's AsyncConnectionHandler: the callbacks of one request.
package com.eukaprotech.networking;

import java.util.HashMap;

/**
 * Called on the main thread: onStart, then onSucceed (2xx) or onFail, then onComplete.
 */
public interface AsyncConnectionHandler {
    void onStart();

    void onSucceed(int statusCode, HashMap<String, String> headers, byte[] body);

    void onFail(int statusCode, HashMap<String, String> headers, byte[] body, Exception error);

    void onComplete();
}
