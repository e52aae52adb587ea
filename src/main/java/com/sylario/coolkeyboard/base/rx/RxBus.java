package com.sylario.coolkeyboard.base.rx;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * An app-wide event bus: events posted, at once or after a delay, reach the subscribers of
 * their type on the main thread.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    public RxBus() {
    }

    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public static RxBus getDefault() {
        return INSTANCE;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    /** Posts the event after delayMillis milliseconds. */
    public void post(final Object event, long delayMillis) {
        postDelayed(event, delayMillis);
    }

    public void postDelayed(final Object event, long delayMillis) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    /** Events of the given type, delivered on the main thread. */
    public <T> Observable<T> toObservable(Class<T> type) {
        return mBus.ofType(type).observeOn(AndroidSchedulers.mainThread());
    }

    public <T> Observable<T> observe(Class<T> type) {
        return toObservable(type);
    }
}
