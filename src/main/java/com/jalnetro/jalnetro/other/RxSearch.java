package com.jalnetro.jalnetro.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Cancellable;

/**
 * The text of a search field as an Observable: the current text on subscribe, then the new text
 * on each change. Unsubscribing removes the text watcher.
 */
public class RxSearch {

    /**
     * Values are emitted on the thread that changes the text. Every change is emitted, and nothing
     * here drops repeated text.
     */
    public static Observable<String> fromSearchView(final EditText editText) {
        return Observable.create(new Action1<Emitter<String>>() {
            @Override
            public void call(final Emitter<String> emitter) {
                final TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        emitter.onNext(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                // Removed after the current change is handed round, as the field may be going
                // through its watchers just now.
                emitter.setCancellation(new Cancellable() {
                    @Override
                    public void cancel() {
                        editText.post(new Runnable() {
                            @Override
                            public void run() {
                                editText.removeTextChangedListener(watcher);
                            }
                        });
                    }
                });
                // The watcher is added before the current text is emitted, so no edit can fall
                // between the two. The first value may be "".
                editText.addTextChangedListener(watcher);
                emitter.onNext(editText.getText().toString());
            }
        }, Emitter.BackpressureMode.LATEST);
    }
}
