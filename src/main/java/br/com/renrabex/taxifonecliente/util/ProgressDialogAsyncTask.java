/*
 * Shows an uncancelable dialog in onPreExecute and runs the subclass's throwing doInBackground on
 * the worker thread. onPostExecute then closes the dialog and picks a hook. The error field
 * carries any caught exception across that thread hop.
 */
package br.com.renrabex.taxifonecliente.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Runs doInBackground with a progress dialog shown. onSuccess gets the result on the main thread;
 * an exception thrown by doInBackground calls onError instead.
 */
public abstract class ProgressDialogAsyncTask<T> extends AsyncTask<Void, Void, T> {

    protected Activity activity;
    private final String message;
    private ProgressDialog progressDialog;
    private Exception error;

    public ProgressDialogAsyncTask(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    protected abstract T doInBackground() throws Exception;

    protected void onSuccess(T result) {
    }

    protected void onError() {
    }

    @Override
    protected void onPreExecute() {
        // Theme 0 selects the default dialog theme; the activity must still be valid when execute
        // is called.
        progressDialog = new ProgressDialog(activity, 0);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    protected final T doInBackground(Void... params) {
        try {
            return doInBackground();
        } catch (Exception e) {
            Log.e(ProgressDialogAsyncTask.class.getSimpleName(), "erro inesperado", e);
            error = e;
            // The hook is chosen by error, not by result, so a null returned normally still
            // reaches onSuccess.
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (error != null) {
            onError();
        } else {
            onSuccess(result);
        }
    }
}
