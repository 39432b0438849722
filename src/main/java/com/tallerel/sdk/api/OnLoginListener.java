/*
 * Callback that receives the result of a login: the user's data or a failure message.
 */
package com.tallerel.sdk.api;

public interface OnLoginListener {
    void onLoginSuccess(String userId, String nickName, String token);

    void onLoginFailed(String message);
}
