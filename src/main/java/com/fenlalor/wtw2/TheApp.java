package com.fenlalor.wtw2;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlalor.wtw2.activity.ScreenLockDetectionListener;

/**
 * The application. Watches the screen going off, on and being unlocked and tells the screen
 * listener, so the game screen can keep its keyboard off while the screen is locked.
 */
public class TheApp extends Application {

    ScreenLockDetectionListener screenListener;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    public void setScreenListener(ScreenLockDetectionListener listener) {
        screenListener = listener;
    }

    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (screenListener == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenListener.onScreenChangeState(false, false);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // The screen may come on behind the lock screen; the unlock arrives as USER_PRESENT.
                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                screenListener.onScreenChangeState(true, !km.inKeyguardRestrictedInputMode());
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                screenListener.onScreenChangeState(true, true);
            }
        }
    };
}
