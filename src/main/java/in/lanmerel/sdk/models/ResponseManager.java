package in.lanmerel.sdk.models;

/**
 * Callback pair through which a request reports its outcome as one string.
 */
public interface ResponseManager {
    void onSuccess(String response);
    void onError(String response);
}
