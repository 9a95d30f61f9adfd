/*
 * Stand-in for com.android.volley.VolleyError of the served Volley (com.mcxiaoke.volley:library:1.0.19):
 * the served class's members (so that the jar's own error subclasses and dispatchers link against
 * it), plus the error code the app's code attaches to errors (ErrorCode, the (String, ErrorCode)
 * constructor and getErrorCode()), which no served Volley has.
 */
package com.android.volley;

public class VolleyError extends Exception {

    public enum ErrorCode {
        SESSION_TIMEOUT, SERVER_ERROR, DATA_ERROR
    }

    public final NetworkResponse networkResponse;
    private long networkTimeMs;
    private ErrorCode errorCode;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    public VolleyError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public VolleyError(String exceptionMessage, ErrorCode errorCode) {
        super(exceptionMessage);
        networkResponse = null;
        this.errorCode = errorCode;
    }

    void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }

    public long getNetworkTimeMs() {
        return networkTimeMs;
    }

    /**
     * null for errors built without a code (network, timeout, parse errors)
     */
    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
