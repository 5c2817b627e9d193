package com.jalnetro.jalnetro.listeners;

/**
 * A screen that handles the back key itself; MainActivity hands each back press to it.
 */
public interface OnBackButtonPressedListener {

    /**
     * The implementation picks the next screen itself, for example the real previous one.
     */
    void onBackButtonPressed();
}
