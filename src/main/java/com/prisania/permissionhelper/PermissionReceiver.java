package com.prisania.permissionhelper;

/**
 * Gets the answer to a permission request: "Authorized" or "Denied". The Unity script implements it.
 */
public interface PermissionReceiver {

    /**
     * With one method, callers can pass a lambda, as the tests do.
     */
    void OnRequestPermissionResult(String result);
}
