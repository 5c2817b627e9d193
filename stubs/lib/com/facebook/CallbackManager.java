package com.facebook;

import android.content.Intent;

/**
 * Stand-in for Facebook's CallbackManager. The stand-in login opens no Facebook screen, so no
 * activity result is ever its own: onActivityResult handles nothing and returns false.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
