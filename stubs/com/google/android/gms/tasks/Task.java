package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for a Play services task. The stand-ins finish their work at once, so a task is
 * already complete: listeners run as soon as they are added.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        if (exception == null)
            listener.onSuccess(result);
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (exception != null)
            listener.onFailure(exception);
        return this;
    }
}
