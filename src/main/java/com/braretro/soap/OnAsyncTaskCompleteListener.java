/*
 * Reports an async task's outcome as either a success result or the failure exception.
 */
package com.braretro.soap;

public interface OnAsyncTaskCompleteListener<T> {
    void onTaskCompleteSuccess(T result);

    void onTaskFailed(Exception ex);
}
