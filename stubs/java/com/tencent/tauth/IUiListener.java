/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which Maven Central does not serve.
 * QQ is never installed here: every request ends in onError (未安装QQ).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
