/*
 * A ProgressDialog in the holo light theme that also carries a replaceable flag and a string tag,
 * so callers can tell dialogs apart. The static show method builds, configures and displays one in
 * a single call.
 */
package com.talmedor.swisse.merchandising.system.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class CustomProgressDialog extends ProgressDialog {
    /**
     * Only stored and reported through isReplacable; nothing in this class acts on it.
     */
    private boolean mReplacable = false;
    /**
     * Overwritten by show with its tag argument, so passing null there leaves the tag null.
     */
    private String mTag = "";

    /**
     * Builds, configures and shows the dialog.
     */
    public static CustomProgressDialog show(Context context,
                                            CharSequence title,
                                            CharSequence message,
                                            boolean indeterminate,
                                            boolean cancelable,
                                            DialogInterface.OnCancelListener cancelListener,
                                            boolean replacable,
                                            String tag)
    {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);

        dialog.setReplacable(replacable);
        dialog.setTag(tag);
        // The flag and tag are set before show, so they are already in place once the dialog is
        // visible.
        dialog.show();

        return dialog;
    }

    public CustomProgressDialog(Context context)
    {
        super(context, ProgressDialog.THEME_HOLO_LIGHT);
    }

    public void setReplacable(boolean replacable) {
        this.mReplacable = replacable;
    }

    public boolean isReplacable() {
        return mReplacable;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public String getTag() {
        return this.mTag;
    }
}
