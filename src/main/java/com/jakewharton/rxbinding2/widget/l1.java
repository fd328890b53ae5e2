package com.jakewharton.rxbinding2.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.jakewharton.rxbinding2.b_2;

import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

final class l1 extends b_2<k1> {
    private final TextView a;

    l1(TextView view) {
        this.a = view;
    }

    @Override
    protected void y7(Observer<? super k1> observer) {
        // The watcher doubles as the disposable, so disposing the subscription unregisters the
        // watcher from the view.
        a_2 listener = new a_2(a, observer);
        observer.onSubscribe(listener);
        a.addTextChangedListener(listener);
    }

    @Override
    protected k1 w7() {
        // The initial event carries the current text with start, count and after all set to zero.
        return k1.c(a, a.getText(), 0, 0, 0);
    }

    static final class a_2 extends MainThreadDisposable
            implements TextWatcher {
        private final TextView b;
        private final Observer<? super k1> c;

        a_2(TextView view, Observer<? super k1> observer) {
            this.b = view;
            this.c = observer;
        }

        @Override
        protected void onDispose() {
            b.removeTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Only the before-change callback emits, so events hold the text before the edit;
            // calls arriving after disposal are dropped.
            if (!isDisposed()) {
                c.onNext(k1.c(b, s, start, count, after));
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
