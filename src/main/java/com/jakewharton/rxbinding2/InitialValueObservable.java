package com.jakewharton.rxbinding2;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * {@link Observable} which emits an initial value to each observer upon subscription and then
 * the changes reported through {@link #subscribeListener(Observer)}. {@link #skipInitialValue()}
 * skips the initial value.
 */
public abstract class InitialValueObservable<T> extends Observable<T> {

    @Override
    protected final void subscribeActual(Observer<? super T> observer) {
        // subscribeListener runs first because it delivers onSubscribe, and the Observable contract
        // requires onSubscribe before any onNext, including the initial value.
        subscribeListener(observer);
        observer.onNext(getInitialValue());
    }

    /** Return initial value this observable emits upon subscription. */
    protected abstract T getInitialValue();

    /**
     * Perform work necessary to add {@code observer} as a listener to attached event source.
     *
     * @param observer Observer to add for subsequent event emissions.
     */
    protected abstract void subscribeListener(Observer<? super T> observer);

    /** Create observable which emits events excluding initial value. */
    public final Observable<T> skipInitialValue() {
        // Each call returns a new wrapper; subscribing to it only registers the listener, so no
        // initial value is emitted.
        return new Skipped();
    }

    private final class Skipped extends Observable<T> {
        Skipped() {
        }

        @Override
        protected void subscribeActual(Observer<? super T> observer) {
            subscribeListener(observer);
        }
    }
}
