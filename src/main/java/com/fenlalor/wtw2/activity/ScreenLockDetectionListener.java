/*
 * Callback interface reporting whether the screen is on and whether it is unlocked.
 */
package com.fenlalor.wtw2.activity;

public interface ScreenLockDetectionListener {
    void onScreenChangeState(boolean screenOn, boolean screenUnlocked);
}
