/*
 * Stand-in for the UserVoice feedback SDK's request callback: onModel gets the answer, onError a failure (by
 * default shown to the user). Both are called on the main thread.
 */
package com.uservoice.uservoicesdk.ui;

import android.content.Context;
import android.widget.Toast;

import com.uservoice.uservoicesdk.rest.RestResult;

public abstract class DefaultCallback<T> {
    private final Context context;

    public DefaultCallback(Context context) {
        this.context = context;
    }

    public abstract void onModel(T model);

    public void onError(RestResult error) {
        Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
    }
}
