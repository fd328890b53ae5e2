package com.jakewharton.rxbinding2;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * {@link Observable} which emits an initial value to each observer upon subscription and then
 * the changes reported through {@link #y7(Observer)}. {@link #x7()} skips the initial value.
 */
public abstract class b_2<T> extends Observable<T> {

    @Override
    protected final void subscribeActual(Observer<? super T> observer) {
        // y7 runs first because it delivers onSubscribe, and the Observable contract requires
        // onSubscribe before any onNext, including the initial value.
        y7(observer);
        observer.onNext(w7());
    }

    /** Return initial value this observable emits upon subscription. */
    protected abstract T w7();

    /**
     * Perform work necessary to add {@code observer} as a listener to attached event source.
     *
     * @param observer Observer to add for subsequent event emissions.
     */
    protected abstract void y7(Observer<? super T> observer);

    /** Create observable which emits events excluding initial value. */
    public final Observable<T> x7() {
        // Each call returns a new wrapper; subscribing to it only registers the listener, so no
        // initial value is emitted.
        return new a_2();
    }

    private final class a_2 extends Observable<T> {
        a_2() {
        }

        @Override
        protected void subscribeActual(Observer<? super T> observer) {
            y7(observer);
        }
    }
}
