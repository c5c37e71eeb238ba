/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which Maven Central does not serve.
 * QQ is never installed here: every request ends in onError (未安装QQ).
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
