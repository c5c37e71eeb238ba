package com.solvonor.xinkaishi.activity.base.view.listener;

import com.solvonor.xinkaishi.util.Logging;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ SDK listener that hands a non-empty JSON answer to doComplete. An empty or non-JSON answer
 * and a cancel are only logged.
 */
public abstract class BaseUiListener implements IUiListener {

    private static final String TAG = "BaseUiListener";

    @Override
    public void onComplete(Object response) {
        // Non-JSON answers and empty objects are only logged, so doComplete never sees an empty
        // object.
        if (response instanceof JSONObject && ((JSONObject) response).length() > 0) {
            doComplete((JSONObject) response);
        } else {
            Logging.d(TAG, "QQ returned an empty answer");
        }
    }

    /**
     * Receives only a JSONObject with at least one entry.
     */
    protected abstract void doComplete(JSONObject values);

    @Override
    public void onError(UiError e) {
        // Errors are logged only; subclasses are not told.
        Logging.e("QQ error, code:" + e.errorCode + ", msg:" + e.errorMessage);
    }

    @Override
    public void onCancel() {
        Logging.d(TAG, "QQ cancelled");
    }
}
