package br.com.renrabex.taxifonecliente.remote.service;

/**
 * Receives an asynchronous server call's reply on the main thread.
 */
public interface OriginalServiceResultHandler {

    void onSucess(Object result);

    void onFailure(String message);
}
