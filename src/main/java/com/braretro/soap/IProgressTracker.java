/*
 * A callback pair for starting and stopping a progress indicator; AsyncTaskManager implements it
 * with a dialog.
 */
package com.braretro.soap;

public interface IProgressTracker {
    void onStartProgress();
    void onStopProgress();
}
