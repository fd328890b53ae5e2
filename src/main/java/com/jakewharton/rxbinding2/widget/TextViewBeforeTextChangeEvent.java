/*
 * Value object that carries one before-change call of a TextView: the text, and the TextWatcher's
 * start, count and after numbers. The observable builds one for each beforeTextChanged call, and
 * one more from the view's current text with all three numbers zero for the initial emission.
 */
package com.jakewharton.rxbinding2.widget;

import android.widget.TextView;

/** A before-text-change event of a {@link TextView}. */
public final class TextViewBeforeTextChangeEvent {
    /**
     * Following the TextWatcher contract, count characters from start are about to be replaced by
     * after new ones.
     */
    private final TextView view;
    private final CharSequence text;
    private final int start;
    private final int count;
    private final int after;

    private TextViewBeforeTextChangeEvent(TextView view, CharSequence text, int start, int count, int after) {
        this.view = view;
        this.text = text;
        this.start = start;
        this.count = count;
        this.after = after;
    }

    /**
     * Package-private, so only code in this package creates events.
     */
    static TextViewBeforeTextChangeEvent create(TextView view, CharSequence text, int start, int count, int after) {
        return new TextViewBeforeTextChangeEvent(view, text, start, count, after);
    }

    public TextView view() {
        return view;
    }

    public CharSequence text() {
        return text;
    }

    public int start() {
        return start;
    }

    public int count() {
        return count;
    }

    public int after() {
        return after;
    }
}
