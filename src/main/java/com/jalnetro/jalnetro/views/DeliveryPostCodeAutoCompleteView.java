/*
 * Debounces autocomplete for a post code field. Each keystroke shows the optional progress bar and
 * schedules filtering 750 ms later. A new keystroke cancels the pending run, so only the last text
 * is filtered. onFilterComplete hides the bar again.
 */
package com.jalnetro.jalnetro.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

public class DeliveryPostCodeAutoCompleteView extends AutoCompleteTextView {

    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;
    private ProgressBar progressBar;
    /**
     * Runs the actual filtering once the typing delay has passed.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obtainMessage(what, obj) leaves arg1 at 0, so the real filter always receives key
            // code 0.
            DeliveryPostCodeAutoCompleteView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DeliveryPostCodeAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressBar(ProgressBar progressBar){
        this.progressBar = progressBar;
    }


    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (progressBar != null){
            progressBar.setVisibility(VISIBLE);
        }

        // Dropping the pending message restarts the delay: typing at 0 ms and 400 ms filters once,
        // at 1150 ms.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), DEFAULT_AUTOCOMPLETE_DELAY);
    }

    @Override
    public void onFilterComplete(int count) {
        if (progressBar != null){
            progressBar.setVisibility(INVISIBLE);
        }
        super.onFilterComplete(count);
    }
}
