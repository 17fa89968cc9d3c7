/*
 * Stand-in for the HTTP library's response handler (com.a.a.a.c), which no registry serves.
 * Both calls come on the main thread.
 */
package com.a.a.a;

public interface c {

    /** the request succeeded with this response body */
    void a(String response);

    /** the request failed: the error, and the response body or the error's text */
    void a(Throwable error, String content);
}
