/*
 * Collects a user name and password and passes them to AppManager.login with a preview flag and a
 * yyyy-MM-dd date string. The submit button and the password field's keyboard action log in
 * straight away with the device's current date. The preview button first opens a DatePickerDialog
 * and logs in from its callback with the flag set and the chosen date. Both paths open
 * StoreActivity and finish this screen on success, or show a toast and stay. Back asks for
 * confirmation before closing.
 */
package com.talmedor.swisse.merchandising.system.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.common.NoActionBarAndPortraitActivity;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.store.StoreActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Displays the login screen; preview login asks for a date first.
 */
public class LoginActivity extends NoActionBarAndPortraitActivity {

    private final String DEBUG_TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call here or in the listeners.
        setContentView(R.layout.activity_login);

        //PASSWORD field: submit from the keyboard action
        EditText password = (EditText) findViewById(R.id.login_password_text);
        // Lets the keyboard action on the password field log in without tapping the button.
        password.setOnEditorActionListener(new LoginOnEditActionListener());

        //USERNAME field: prefill with the last login name
        EditText username = (EditText) findViewById(R.id.login_username_text);
        // Prefills the name from the last login that AppManager recorded.
        String loginName = AppManager.getInstance(this).getLastLoginName();
        username.setText(loginName);

        //Actions on clicking the LOGIN SUBMIT button
        Button submit = (Button) findViewById(R.id.login_submit);
        // One listener class serves both buttons and branches on the clicked view's id.
        submit.setOnClickListener(new LoginOnClickListener());

        Button preview = (Button) findViewById(R.id.login_preview);
        preview.setOnClickListener(new LoginOnClickListener());
    }

    /**
     * These lifecycle overrides only log and then defer to the superclass.
     */
    @Override
    public void onStart() {
        Log.d(DEBUG_TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(DEBUG_TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(DEBUG_TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.d(DEBUG_TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(DEBUG_TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back shows a confirmation instead of closing right away; only the positive button
        // finishes the activity.
        AlertDialog.Builder dialog =
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        dialog.setMessage(R.string.COMMON_CONFIRM_EXIT);
        dialog.setPositiveButton(R.string.COMMON_CONFIRM, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // A null listener makes Cancel just dismiss the dialog.
        dialog.setNegativeButton(R.string.COMMON_CANCEL, null);
        dialog.show();
    }

    private class LoginOnEditActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any editor action from the password field submits, whatever its action id; returning
            // false leaves the event unconsumed so default handling still runs.
            if (v.getId() == R.id.login_password_text) { submit(); }
            return false;
        }
    }

    private class LoginOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_submit:
                    submit();
                    break;
                case R.id.login_preview:
                    attachDatePicker();
                    break;
            }
        }
    }

    /**
     * Reads both fields at the moment of submitting, so edits made up to the tap are included.
     */
    private void submit() {
        Log.d(DEBUG_TAG, "submit");

        // Formats the device's current date with the default locale, giving a four-digit year and
        // zero-padded month and day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();
        String saleAt = formatter.format(curDate);

        EditText mail = (EditText) findViewById(R.id.login_username_text);
        String username = mail.getText().toString();

        EditText pass = (EditText) findViewById(R.id.login_password_text);
        String password = pass.getText().toString();

        // The false argument marks a normal login, as opposed to the preview path, which passes
        // true.
        AppManager.getInstance(this).login(username, password, new LoginListener() {
            @Override
            public void onLoginCompleted(boolean result) {
                if (result) {
                    Intent intent = new Intent(LoginActivity.this, StoreActivity.class);
                    startActivity(intent);
                    // Finishing here means pressing back in StoreActivity does not return to the
                    // login screen.
                    finish();
                }

                else {
                    // On failure the user stays on this screen with the fields unchanged.
                    Toast.makeText(LoginActivity.this,
                            getString(R.string.LOGIN_FAILED), Toast.LENGTH_SHORT).show();
                }
            }
        }, false, saleAt);
    }

    /**
     * The picker opens on today's date in the device's time zone.
     */
    private void attachDatePicker() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dateDialog = new DatePickerDialog(LoginActivity.this,
                new LoginOnDateSetListener(), year, month, dayOfMonth);
        dateDialog.show();
    }

    private class LoginOnDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // view -- the view associated with this listener
            // year -- the year that was set
            // monthOfYear -- the month that was set (0-11) for compatibility with
            //                    Calendar.
            // dayOfMonth -- the day of the month that was set

            int month = monthOfYear + 1;

            // month is one-based, converted from the picker's zero-based monthOfYear.
            Log.d(DEBUG_TAG, "YEAR: " + year + " MONTH: " + month + " DAY: " + dayOfMonth);

            // The credentials are read when a date is chosen, not when preview was tapped, so
            // edits made while the dialog was open are included.
            EditText mail = (EditText) findViewById(R.id.login_username_text);
            String username = mail.getText().toString();

            EditText pass = (EditText) findViewById(R.id.login_password_text);
            String password = pass.getText().toString();

            // The date string pads month and day to two digits, so a monthOfYear of 2 with day 5
            // gives the suffix -03-05, matching the format the normal submit path sends.
            AppManager.getInstance(LoginActivity.this).login(username, password, new LoginListener() {
                @Override
                public void onLoginCompleted(boolean result) {
                    if (result) {
                        Intent intent = new Intent(LoginActivity.this, StoreActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this,
                                getString(R.string.LOGIN_FAILED), Toast.LENGTH_SHORT).show();
                    }
                }
            }, true, String.valueOf(year) + "-" + String.format(Locale.getDefault(), "%02d", month) + "-" + String.format(Locale.getDefault(), "%02d", dayOfMonth));
        }
    }

    /**
     * Both login paths implement this callback: true opens StoreActivity and finishes this screen,
     * false shows the failure toast.
     */
    public interface LoginListener {
        void onLoginCompleted(boolean result);
    }
}
