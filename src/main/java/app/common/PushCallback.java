package app.common;

/** The result of one request to the push service. */
public interface PushCallback {
    void onSuccess(Object value);

    /** The request did not reach the service (an IOException) or broke on the way. */
    void onFailure(Throwable e);

    /** The service answered with an error status. */
    void onError(int statusCode, String message);
}
