/*
 * Abstract fragment base for screens that finish their tasks, filter data by keyword and hide a
 * keyboard, reporting back through an optional listener.
 */
package com.talmedor.swisse.merchandising.system.common;

import android.support.v4.app.Fragment;

public abstract class TaskFragment extends Fragment {
    /**
     * Null until set, so subclasses must check it before notifying.
     */
    protected TaskFragmentListener mTaskFragmentListener = null;

    public void setTaskFragmentListener(TaskFragmentListener mTaskFragmentListener) {
        this.mTaskFragmentListener = mTaskFragmentListener;
    }

    public abstract void requestToFinishAllTasks();

    public abstract void filterDataWithKeyword(String keywordString);
    public abstract void hideKeyboard();

    public interface TaskFragmentListener {
        void onTaskFragmentDidFinishedLoading();
        void onRequestToHideKeyboard();
    }
}
