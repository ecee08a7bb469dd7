/*
 * Callback that receives either a token on success or an error message.
 */
package ru.ag.mobilewebv3common;

public interface SMSListener{
    void onSuccess(String token);
    void onError(String errMsg);
}
