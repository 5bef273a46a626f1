// Stands in for the Facebook SDK's CallbackManager, to which a host hands its activity results.
// The stand-in opens no Facebook screen, so no activity result is ever its own: its callbacks are
// answered directly (see login.LoginManager).
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    private CallbackManager() {
    }

    /** Answers whether the result was one of the stand-in's: never. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
