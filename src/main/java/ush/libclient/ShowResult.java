package ush.libclient;

/**
 * Receives the result of a RequestThread.
 */
interface ShowResult {
    void onResultSuccess(String result);

    /**
     * The error is text for the user, such as the request error text followed by ": 404".
     */
    void onResultError(String error);

    void onCancel();
}
