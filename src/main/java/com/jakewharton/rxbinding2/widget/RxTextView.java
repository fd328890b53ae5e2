package com.jakewharton.rxbinding2.widget;

import android.widget.TextView;

import com.jakewharton.rxbinding2.b_2;

public final class RxTextView {
    private RxTextView() {
    }

    /** Emits the current text at once, then an event before each change of the view's text. */
    public static b_2<k1> beforeTextChangeEvents(TextView view) {
        return new l1(view);
    }
}
