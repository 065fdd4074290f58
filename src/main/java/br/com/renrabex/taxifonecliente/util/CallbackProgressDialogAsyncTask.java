/*
 * Lets callers supply the background step and the completion step as functions, set through
 * chained setters before execute.
 */
package br.com.renrabex.taxifonecliente.util;

import android.app.Activity;

import com.annimon.stream.function.Function;

/**
 * A ProgressDialogAsyncTask whose steps are given as functions of the task's result.
 */
public class CallbackProgressDialogAsyncTask<T> extends ProgressDialogAsyncTask<T> {

    private Function<T, T> doInBackground;
    private Function<T, T> onComplete;

    public CallbackProgressDialogAsyncTask(Activity activity, String message) {
        super(activity, message);
    }

    public CallbackProgressDialogAsyncTask<T> setDoInBackground(Function<T, T> doInBackground) {
        this.doInBackground = doInBackground;
        return this;
    }

    public CallbackProgressDialogAsyncTask<T> setOnComplete(Function<T, T> onComplete) {
        this.onComplete = onComplete;
        return this;
    }

    @Override
    protected T doInBackground() {
        // The function always receives null. With no function set, the result is null and still
        // reaches onSuccess. An exception thrown by the function leads to onError.
        return doInBackground != null ? doInBackground.apply(null) : null;
    }

    @Override
    protected void onSuccess(T result) {
        if (onComplete != null) {
            // Runs on the main thread, and its return value is discarded.
            onComplete.apply(result);
        }
    }
}
