/*
 * Callback for a finished background task: its result plus an int chosen by the caller.
 */
package com.mivolor.network;

public interface AsyncTaskCompleteListener<T> {

    void onTaskComplete(T result, int count);
}
