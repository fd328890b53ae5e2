/*
 * Turns a TextView's before-text-change callbacks into an observable stream of events. On
 * subscription it creates a watcher that is also the subscriber's disposable and registers it on
 * the view. The base class then emits an initial event with the current text and zero start, count
 * and after.
 */
package com.jakewharton.rxbinding2.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.jakewharton.rxbinding2.InitialValueObservable;

import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

final class TextViewBeforeTextChangeEventObservable extends InitialValueObservable<TextViewBeforeTextChangeEvent> {
    private final TextView view;

    TextViewBeforeTextChangeEventObservable(TextView view) {
        this.view = view;
    }

    @Override
    protected void subscribeListener(Observer<? super TextViewBeforeTextChangeEvent> observer) {
        Listener listener = new Listener(view, observer);
        // The disposable reaches the observer before the watcher is registered, so the observer
        // can dispose before any change event arrives.
        observer.onSubscribe(listener);
        view.addTextChangedListener(listener);
    }

    @Override
    protected TextViewBeforeTextChangeEvent getInitialValue() {
        return TextViewBeforeTextChangeEvent.create(view, view.getText(), 0, 0, 0);
    }

    static final class Listener extends MainThreadDisposable
            implements TextWatcher {
        private final TextView view;
        private final Observer<? super TextViewBeforeTextChangeEvent> observer;

        Listener(TextView view, Observer<? super TextViewBeforeTextChangeEvent> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            // Removing the watcher on dispose stops the view from calling into it later.
            // MainThreadDisposable runs this on the main thread.
            view.removeTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Skips callbacks that arrive after dispose but before the watcher has been removed.
            if (!isDisposed()) {
                observer.onNext(TextViewBeforeTextChangeEvent.create(view, s, start, count, after));
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
