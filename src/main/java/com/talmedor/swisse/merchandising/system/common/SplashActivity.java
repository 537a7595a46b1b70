/*
 * A launch screen that prepares the app, then after 1500 ms opens the store screen for a logged-in
 * user or the login screen otherwise, and finishes itself.
 */
package com.talmedor.swisse.merchandising.system.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.talmedor.swisse.merchandising.system.R;
import com.talmedor.swisse.merchandising.system.login.LoginActivity;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.store.StoreActivity;

public class SplashActivity extends NoActionBarAndPortraitActivity {
    private final String DEBUG_TAG = "SplashActivity";
    private final int SPLASH_TIME_OUT = 1500; // Milliseconds
    private boolean mAppLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(DEBUG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AppManager.getInstance(SplashActivity.this).appStartPreparation();

        // Login state is read once here, before the delay, so a change during the 1500 ms does not
        // alter which screen opens.
        mAppLogin = AppManager.getInstance(this).isLoggedIn();


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(DEBUG_TAG, "Splash END");

                Intent intent;

                if(mAppLogin) {
                    // Login-time preparation runs only on the logged-in path, just before
                    // StoreActivity starts.
                    AppManager.getInstance(SplashActivity.this).appLoginPreparation();

                    intent	= new Intent(SplashActivity.this, StoreActivity.class);
                } else {
                    intent	= new Intent(SplashActivity.this, LoginActivity.class);
                }

                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
