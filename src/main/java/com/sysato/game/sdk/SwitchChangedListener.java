package com.sysato.game.sdk;

/**
 * Told when the user flips a switch on the SDK's screens (the float icon switch of the account screen).
 */
public interface SwitchChangedListener {

    void onChanged(boolean isChecked);
}
