package com.jakewharton.rxbinding2.widget;

import android.widget.TextView;

import com.jakewharton.rxbinding2.InitialValueObservable;

public final class RxTextView {
    private RxTextView() {
    }

    /** Emits the current text at once, then an event before each change of the view's text. */
    public static InitialValueObservable<TextViewBeforeTextChangeEvent> beforeTextChangeEvents(TextView view) {
        return new TextViewBeforeTextChangeEventObservable(view);
    }
}
