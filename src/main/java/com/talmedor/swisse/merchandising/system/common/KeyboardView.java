/*
 * A custom keypad that inflates its buttons from a layout and reports presses to a single
 * listener. Each text button forwards its own label, while the backspace, space and keyboard
 * buttons call their matching listener method, chosen by view id. With no listener set, presses
 * are only logged.
 */
package com.talmedor.swisse.merchandising.system.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talmedor.swisse.merchandising.system.R;

public class KeyboardView extends LinearLayout
{
    /**
     * May be null or replaced at any time, because each click reads it at the moment it happens.
     */
    private KeyboardListener mKeyboardListener;
    private String DEBUG_TAG = "KeyboardView";

    public KeyboardListener getKeyboardListener() {
        return mKeyboardListener;
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.mKeyboardListener = keyboardListener;
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle)
    {
        // Every constructor ends here, so setupView runs once per instance.
        super(context, attrs, defStyle);
        setupView();
    }

    public KeyboardView(Context context) {
        this(context, null);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot set to true adds the inflated buttons as children of this view, which the
        // findViewById calls below depend on.
        inflater.inflate(R.layout.view_keyboard, this, true);

        Button button = null;
        // Every id listed here must exist in the layout as a Button; a missing id or another
        // widget type makes the loop throw during construction.
        int[] textButtonIds = {
                R.id.keyboard_0,
                R.id.keyboard_1,
                R.id.keyboard_2,
                R.id.keyboard_3,
                R.id.keyboard_4,
                R.id.keyboard_5,
                R.id.keyboard_6,
                R.id.keyboard_7,
                R.id.keyboard_8,
                R.id.keyboard_9,
                R.id.keyboard_buy,
                R.id.keyboard_prefix,
                R.id.keyboard_piece,
                R.id.keyboard_dis,
                R.id.keyboard_gift,
                R.id.keyboard_free,
                R.id.keyboard_plus,
                R.id.keyboard_minus,
                R.id.keyboard_na,
                R.id.keyboard_purple,
                R.id.keyboard_green,
                R.id.keyboard_coupon,
                R.id.keyboard_dollar,
                R.id.keyboard_dot,
        };

        for (int textButtonId : textButtonIds) {
            button = (Button) findViewById(textButtonId);
            // Each button gets its own listener instance; these listeners hold no state of their
            // own.
            button.setOnClickListener(new TextButtonOnClickListener());
        }

        int[] functionButtonIds = {
                R.id.keyboard_backspace,
                R.id.keyboard_space,
                R.id.keyboard_keyboard,
        };

        for (int functionButtonId : functionButtonIds) {
            button = (Button) findViewById(functionButtonId);
            button.setOnClickListener(new FunctionButtonOnClickListener());
        }
    }

    private class TextButtonOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            // The value sent is the button's displayed label, so changing a label in the layout
            // changes what the listener receives; a button labelled X sends X.
            String text = button.getText().toString();
            Log.d(DEBUG_TAG, "onTextButtonClicked: " + text);

            if (mKeyboardListener != null)
            {
                mKeyboardListener.onTextButtonPressed(text);
            }
        }
    }

    private class FunctionButtonOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            String text = button.getText().toString();
            Log.d(DEBUG_TAG, "onFunctionButtonClicked: " + text);

            // Dispatch is by view id, not by label, so the function buttons keep working if their
            // text changes; any other id falls to default and does nothing.
            switch (v.getId()) {
                case R.id.keyboard_backspace:
                    if (mKeyboardListener != null)
                    {
                        mKeyboardListener.onBackspacePressed();
                    }
                    break;

                case R.id.keyboard_space:
                    if (mKeyboardListener != null)
                    {
                        mKeyboardListener.onSpacePressed();
                    }
                    break;

                case R.id.keyboard_keyboard:
                    if (mKeyboardListener != null)
                    {
                        mKeyboardListener.onKeyboardPressed();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * onTextButtonPressed receives the pressed label; the other three methods carry no data.
     */
    public interface KeyboardListener {
        void onTextButtonPressed(String title);
        void onBackspacePressed();
        void onSpacePressed();
        void onKeyboardPressed();
    }
}
