/*
 * Edits the price and input remark of one CRPListData row, typed through the layout's own
 * KeyboardView instead of the system keyboard. parseData fills the fields and keeps the row. The
 * focus listener makes the focused field the keyboard's target and sets it to TYPE_NULL, while the
 * keyboard's keyboard key switches that field back to a real input type and asks for the system
 * keyboard. OK passes the listener null or the row with both fields written in, Cancel calls
 * onCancel, and both first hide the system keyboard. parseData has to run before OK is pressed,
 * since getUpdatedData reads the stored row.
 */
package com.talmedor.swisse.merchandising.system.crp;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.common.KeyboardView;
import com.talmedor.swisse.merchandising.system.manager.AppManager;

/**
 * Form for the price and remark of one CRPListData. OK writes the edits into that same object.
 */
public class CRPAnswerView extends RelativeLayout {
    private TextView mItemNameTextView;
    private TextView mSuggestedPriceTextView;
    private EditText mPriceEditText;
    private EditText mRemarkEditText;
    /**
     * Field that every KeyboardView key types into; setupView starts it on the price field and the
     * focus listener moves it.
     */
    private EditText mFocusedEditText;

    /**
     * Row from parseData, edited in place when OK finds a change; null until parseData runs.
     */
    private CRPListData mProcessingData;
    private CRPAnswerViewListener mAnswerListener;

    public CRPAnswerView(Context context) {
        super(context);
        setupView();
    }

    public void setAnswerListener(CRPAnswerViewListener answerListener) {
        mAnswerListener = answerListener;
    }

    public void parseData(CRPListData data) {
        mProcessingData = data;

        mItemNameTextView.setText(data.getItemName());
        // "$" is added only to a non-empty suggested price, so "12.50" shows "$12.50" and "" shows
        // nothing.
        mSuggestedPriceTextView.setText(data.getSuggestedPrice().isEmpty() ? "" : "$" + data.getSuggestedPrice());
        mPriceEditText.setText(data.getPrice());
        // Puts the caret after the existing price, e.g. at index 4 for "9.90".
        mPriceEditText.setSelection(data.getPrice().length());
        mRemarkEditText.setText(data.getInputRemark());
    }

    /**
     * Returns null when neither field differs from the row, otherwise the row with both written in.
     */
    private CRPListData getUpdatedData() {
        // Compared as exact strings, so "9.9" against a saved "9.90" counts as a change.
        String price = mPriceEditText.getText().toString(),
                remark = mRemarkEditText.getText().toString();

        // null only when both fields match; a change in either one writes both back.
        if (price.equals(mProcessingData.getPrice()) && remark.equals(mProcessingData.getInputRemark())) {
            return null;
        }
        // The row given to parseData is modified itself, so the caller sees the new values on that
        // same object.
        mProcessingData.setPrice(price);
        mProcessingData.setInputRemark(remark);
        return mProcessingData;
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_crp_answer, this, true);

        mItemNameTextView = (TextView) findViewById(R.id.crp_answer_item_name);
        mSuggestedPriceTextView = (TextView) findViewById(R.id.crp_answer_suggested_price);
        // the focus listeners record which field the in-layout keyboard types into
        mPriceEditText = (EditText) findViewById(R.id.crp_answer_price);
        mPriceEditText.setOnFocusChangeListener(new CustomOnFocusChangeListener());
        mRemarkEditText = (EditText) findViewById(R.id.crp_answer_remark);
        mRemarkEditText.setOnFocusChangeListener(new CustomOnFocusChangeListener());
        mPriceEditText.requestFocus();
        // Set directly as well, so key presses have a target before any focus change is reported.
        mFocusedEditText = mPriceEditText;
        KeyboardView keyboardView = (KeyboardView) findViewById(R.id.crp_answer_keyboard);
        keyboardView.setKeyboardListener(new CustomKeyboardListener());
        Button okButton = (Button) findViewById(R.id.crp_answer_ok);
        okButton.setOnClickListener(new CustomOnClickListener());
        Button cancelButton = (Button) findViewById(R.id.crp_answer_cancel);
        cancelButton.setOnClickListener(new CustomOnClickListener());
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) AppManager.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both fields' window tokens are passed, whichever one opened the system keyboard.
        manager.hideSoftInputFromWindow(mRemarkEditText.getWindowToken(), 0);
        manager.hideSoftInputFromWindow(mPriceEditText.getWindowToken(), 0);
    }

    private class CustomKeyboardListener implements KeyboardView.KeyboardListener {
        @Override
        public void onTextButtonPressed(String label) {
            // append always adds at the end of the text, not at the caret.
            mFocusedEditText.append(label);
        }

        @Override
        public void onBackspacePressed() {
            // Backspace removes only the last character, wherever the caret is; an empty field is
            // left as it is.
            int length = mFocusedEditText.getText().length();
            if (length > 0) {
                mFocusedEditText.getText().delete(length - 1, length);
            }
        }

        @Override
        public void onSpacePressed() {
            mFocusedEditText.append(" ");
        }

        @Override
        public void onKeyboardPressed() {
            // Undoes the TYPE_NULL set on focus: decimal numbers for the price, multi-line text
            // for the remark. The field keeps this type until it next gains focus, when the focus
            // listener sets TYPE_NULL again.
            if (mFocusedEditText.getId() == R.id.crp_answer_price) {
                mFocusedEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else {
                mFocusedEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            }
            InputMethodManager manager = (InputMethodManager) AppManager.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(mFocusedEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private class CustomOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            // Without a listener the buttons only hide the keyboard; nothing is dismissed here.
            if (mAnswerListener == null) {
                return;
            }
            // Any button other than OK, that is Cancel, is handled as a cancel.
            if (v.getId() == R.id.crp_answer_ok) {
                mAnswerListener.onDataFinishedInput(getUpdatedData());
            } else {
                mAnswerListener.onCancel();
            }
        }
    }

    private class CustomOnFocusChangeListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Only the two EditTexts register this listener, so the cast holds.
                mFocusedEditText = (EditText) v;
                // TYPE_NULL keeps the system keyboard closed; the KeyboardView types instead
                mFocusedEditText.setInputType(InputType.TYPE_NULL);
                InputMethodManager manager = (InputMethodManager) AppManager.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(mFocusedEditText.getWindowToken(), 0);
            }
        }
    }

    public interface CRPAnswerViewListener {
        // the edited row, or null when nothing changed
        void onDataFinishedInput(CRPListData answerData);
        void onCancel();
    }
}
