/*
 * An edit panel for one PSP4ListData item. parseData shows the item's name, code, suggested price
 * and remark, and keeps the same object. The user types through the in-layout KeyboardView into
 * whichever of the price or remark fields last gained focus. OK or Cancel hides the soft keyboard
 * and reports to the listener; on OK, getUpdatedData first writes any changes back into the held
 * object. The ODS and FDS checkboxes exclude each other and pick which stored price the typed
 * price updates, so parseData must run before OK is pressed.
 */
package com.talmedor.swisse.merchandising.system.psp_4;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.common.KeyboardView;
import com.talmedor.swisse.merchandising.system.manager.AppManager;

public class PSP4AnswerView extends RelativeLayout {

    private Button mFinishButton;
    private Button mCancelButton;

    private TextView mItemNameTextView;
    private TextView mItemCodeTextView;
    private TextView mSuggestedPriceTextView;
    private EditText mPriceEditText;
    private EditText mRemarkEditText;
    /**
     * The price or remark field that most recently gained focus, set only by
     * CustomOnFocusChangeListener; every keyboard callback writes into it, so it is null until one
     * of those fields' focus listener has fired.
     */
    private EditText mFocusedEditText;
    private CheckBox mOdsCheckBox;
    private CheckBox mFdsCheckBox;
    private KeyboardView mKeyboardView;

    /**
     * The item given to parseData; getUpdatedData changes this same object and returns it.
     */
    private PSP4ListData mProcessingData;
    private PSP4AnswerViewListener mAnswerListener;

    public PSP4AnswerView(Context context) {
        super(context);
        setupView();
    }

    public TextView getItemNameTextView(){
        return mItemNameTextView;
    }

    private void setItemName(String itemName) {
        mItemNameTextView.setText(itemName);
    }

    public TextView getItemCodeTextView(){
        return mItemCodeTextView;
    }

    public void setItemCode(String itemCode) {
        mItemCodeTextView.setText(itemCode);
    }

    public TextView getSuggestedPriceTextView(){
        return mSuggestedPriceTextView;
    }

    public void setSuggestedPrice(String suggestedPrice) {
        mSuggestedPriceTextView.setText(suggestedPrice);
    }

    public EditText getPriceEditText(){
        return mPriceEditText;
    }

    public void setPrice(String price) {
        mPriceEditText.setText(price);
        // Moving the cursor to the end keeps later typing after the loaded text; a null price
        // would fail here on length().
        mPriceEditText.setSelection(price.length());
    }

    public EditText getRemarkEditText(){
        return mRemarkEditText;
    }

    public void setRemark(String remark) {
        mRemarkEditText.setText(remark);
        mRemarkEditText.setSelection(remark.length());
    }

    public void setIsOds(boolean isOds) {
        mOdsCheckBox.setChecked(isOds);
    }

    public void setIsFds(boolean isFds) {
        mFdsCheckBox.setChecked(isFds);
    }

    public void setAnswerListener(PSP4AnswerViewListener answerListener) {
        mAnswerListener = answerListener;
    }

    /**
     * Returns the held item, updated in place, when the remark or the selected price differs from
     * what it stores, and otherwise returns null.
     */
    public PSP4ListData getUpdatedData() {
        String  price   = mPriceEditText.getText().toString(),
                remark  = mRemarkEditText.getText().toString();
        boolean ifOds   = mOdsCheckBox.isChecked(),
                ifFds   = mFdsCheckBox.isChecked();

        // Stays null unless some branch below records a change, so the listener gets null for an
        // untouched form.
        PSP4ListData newData = null;

        // Check if the remark has been changed
        if (!remark.equals(mProcessingData.getRemark())) {
            // A remark edit is recorded through the priceChanged flag.
            mProcessingData.setPriceChanged(true);
            mProcessingData.setRemark(remark);
            newData = mProcessingData;
        }

        // Only one stored price is compared: ODS when its box is checked, else FDS when checked,
        // else the plain price. Example: ODS checked, field "12.5", stored ODS price "10" gives
        // odsPriceChanged true, ODS price "12.5", and the item is returned.
        if (ifOds) {
            // if the price differs from the stored one, mark the price as changed
            if (!price.equals(mProcessingData.getOdsPrice())) {
                mProcessingData.setOdsPriceChanged(true);
                mProcessingData.setOdsPrice(price);
                newData = mProcessingData;
            }
        } else if (ifFds) {
            if (!price.equals(mProcessingData.getFdsPrice())) {
                mProcessingData.setFdsPriceChanged(true);
                mProcessingData.setFdsPrice(price);
                newData = mProcessingData;
            }
        } else {
            // Only the plain price branch ignores an empty field, so an empty field never
            // overwrites it; the ODS and FDS branches store "" if it differs. Example: neither box
            // checked, field "", remark unchanged gives null.
            if (!price.equals(mProcessingData.getPrice())
                    && !price.isEmpty()) {
                mProcessingData.setPriceChanged(true);
                mProcessingData.setPrice(price);
                newData = mProcessingData;
            }
        }

        return newData;
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated views its children, which is what lets
        // findViewById below find them on this view.
        inflater.inflate(R.layout.view_psp_4_answer, this, true);

        mItemNameTextView = (TextView) findViewById(R.id.psp_4_answer_item_name);
        mItemCodeTextView = (TextView) findViewById(R.id.psp_4_answer_item_code);
        mSuggestedPriceTextView = (TextView) findViewById(R.id.psp_4_answer_suggested_price);
        mPriceEditText = (EditText) findViewById(R.id.psp_4_answer_price);
        // Both fields share one listener class, so focus on either one makes it the keyboard's
        // target.
        mPriceEditText.setOnFocusChangeListener(new CustomOnFocusChangeListener());
        mRemarkEditText = (EditText) findViewById(R.id.psp_4_answer_remark);
        mRemarkEditText.setOnFocusChangeListener(new CustomOnFocusChangeListener());
        // Price is asked for focus first so it is the intended initial target for the keyboard.
        mPriceEditText.requestFocus();
        mOdsCheckBox = (CheckBox) findViewById(R.id.psp_4_answer_ods_checkbox);
        // Each checkbox passes its own id to onCheck, which decides which one to clear.
        mOdsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int id = R.id.psp_4_answer_ods_checkbox;
                onCheck(id, isChecked);
            }
        });
        mFdsCheckBox = (CheckBox) findViewById(R.id.psp_4_answer_fds_checkbox);
        mFdsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int id = R.id.psp_4_answer_fds_checkbox;
                onCheck(id, isChecked);
            }
        });
        mKeyboardView = (KeyboardView) findViewById(R.id.psp_4_answer_keyboard);
        mKeyboardView.setKeyboardListener(new CustomKeyboardListener());
        mFinishButton = (Button) findViewById(R.id.psp_4_answer_ok);
        mFinishButton.setOnClickListener(new CustomOnClickListener());
        mCancelButton = (Button) findViewById(R.id.psp_4_answer_cancel);
        mCancelButton.setOnClickListener(new CustomOnClickListener());
    }

    /**
     * Do the logic of onCheckedChangeListener
     * The ODS and FDS can't have checked in the same time
     *
     * @param checkBoxId    check this parameter to tell if it is ODS or FDS
     * @param isChecked     to tell if it is checked
     */
    private void onCheck(int checkBoxId, boolean isChecked) {
        // Unchecking the other box fires that box's listener with isChecked false; neither branch
        // acts on false, so the change does not loop back.
        switch (checkBoxId) {
            case R.id.psp_4_answer_fds_checkbox:
                // if FDS is checked, then ODS has to be unchecked.
                // If ODS is checked, FDS has to be unchecked.
                // Here, we should handle FDS part
                if (isChecked && mOdsCheckBox.isChecked()) {
                    // FDS is checked, and ODS is checked, we should uncheck ODS
                    mOdsCheckBox.setChecked(false);
                }
                break;

            case R.id.psp_4_answer_ods_checkbox:
                // if ODS is checked, then FDS has to be unchecked.
                if (isChecked && mFdsCheckBox.isChecked()) {
                    mFdsCheckBox.setChecked(false);
                }
                break;
        }
    }

    /**
     * Parsing the PSP4ListData to this screen
     *
     * @param data  The data which to be parsed
     */
    public void parseData(PSP4ListData data) {
        // Only a reference is kept. Price and the two checkboxes are not loaded here; callers set
        // them through setPrice, setIsOds and setIsFds.
        mProcessingData = data;

        setItemName(data.getItemName());
        setItemCode(data.getItemCode());
        setSuggestedPrice(data.getSuggestedPrice());
        // setRemark calls length() on the remark, so the item's remark must not be null.
        setRemark(data.getRemark());
    }

    private void hideKeyboard() {
        // Hides through both fields' window tokens, so whichever field the input method is serving
        // is covered.
        InputMethodManager manager = (InputMethodManager) AppManager.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(mRemarkEditText.getWindowToken(), 0);
        manager.hideSoftInputFromWindow(mPriceEditText.getWindowToken(), 0);
    }

    private class CustomKeyboardListener implements KeyboardView.KeyboardListener {

        @Override
        public void onTextButtonPressed(String label) {
            // append always adds at the end of the text, whatever the cursor position.
            mFocusedEditText.append(label);
        }

        @Override
        public void onBackspacePressed() {
            // The empty check makes backspace on an empty field do nothing; otherwise the last
            // character is removed, e.g. "12.5" becomes "12.".
            if (mFocusedEditText.getText().length() > 0) {
                mFocusedEditText.getText().delete(mFocusedEditText.getText().length() - 1, mFocusedEditText.getText().length());
            }
        }

        @Override
        public void onSpacePressed() {
            mFocusedEditText.append(" ");
        }

        @Override
        public void onKeyboardPressed() {
            // set the input type
            if (mFocusedEditText.getId() == R.id.psp_4_answer_price) {
                // The focus listener set the field to TYPE_NULL. This restores a real input type
                // so the soft keyboard can type into it: decimal numbers for price, multi-line
                // text for remark.
                mFocusedEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else if (mFocusedEditText.getId() == R.id.psp_4_answer_remark) {
                mFocusedEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
            }
            InputMethodManager manager = (InputMethodManager) AppManager.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks the input method to show itself without forcing it open.
            manager.showSoftInput(mFocusedEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private class CustomOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Both buttons hide the keyboard before calling the listener, so it is gone whichever
            // screen the listener moves to.
            switch (v.getId()) {
                case R.id.psp_4_answer_cancel:
                    // Cancel calls for the onCancel method
                    hideKeyboard();
                    if (mAnswerListener != null)
                        mAnswerListener.onCancel();
                    break;

                case R.id.psp_4_answer_ok:
                    // OK calls for the onDataFinishedInput method
                    hideKeyboard();
                    // getUpdatedData runs only inside this call, so without a listener the held
                    // item is never changed; with one, it may receive null.
                    if (mAnswerListener != null)
                        mAnswerListener.onDataFinishedInput(getUpdatedData());
                    break;
            }
        }
    }

    private class CustomOnFocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mFocusedEditText = (EditText) v;
                // TYPE_NULL keeps the system soft keyboard from opening on focus, leaving input to
                // the KeyboardView until its keyboard key sets a real type.
                mFocusedEditText.setInputType(InputType.TYPE_NULL);
                InputMethodManager manager = (InputMethodManager) AppManager.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(mFocusedEditText.getWindowToken(), 0);
            }
        }
    }

    /**
     * The PSP-4 Answer Listener
     */
    public interface PSP4AnswerViewListener {
        // called after clicked save button
        void onDataFinishedInput(PSP4ListData answerData);
        // called after clicked cancel button
        void onCancel();
    }
}
