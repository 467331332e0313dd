// Stand-in for Realm's io.realm.Realm: a small in-memory store (the real library needs native code and a Gradle plug-in).
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A handle on the process-wide in-memory store, which holds each model class's objects in insertion order. */
public class Realm {
    private static Store current;

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    /** Starts a fresh, empty process-wide store (replacing any earlier one). */
    public static synchronized void init(Context context) {
        current = new Store();
    }

    /** Returns a Realm over the current store; init(Context) must have been called. */
    public static synchronized Realm getDefaultInstance() {
        if (current == null) {
            throw new IllegalStateException("call Realm.init(Context) first");
        }
        return new Realm(current);
    }

    /** Nothing is held open for an in-memory store, so closing releases nothing. */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /** Stores the object itself (not a copy) under its class. */
    public void insert(RealmObject object) {
        synchronized (store) {
            // No write-transaction check and no copy, unlike Realm, whose insert throws outside a
            // transaction.
            store.objects.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
        }
    }

    /** Runs the transaction now, on this thread; its exceptions propagate. */
    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            boolean wasInTransaction = store.inTransaction;
            store.inTransaction = true;
            // A failure leaves earlier writes in place, unlike Realm, which cancels the
            // transaction.
            try {
                transaction.execute(this);
            } finally {
                store.inTransaction = wasInTransaction;
            }
        }
    }

    public boolean isInTransaction() {
        return store.inTransaction;
    }

    /**
     * Runs the transaction now, on this thread, then posts onSuccess or onError (either may be
     * null) to this thread's Looper.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
            Transaction.OnError onError) {
        Looper looper = Looper.myLooper();
        Throwable failure = null;
        try {
            // Runs on this thread, unlike Realm, which uses a background thread.
            executeTransaction(transaction);
        } catch (Throwable t) {
            failure = t;
        }
        final Throwable error = failure;
        new Handler(looper).post(() -> {
            if (error == null) {
                if (onSuccess != null) {
                    onSuccess.onSuccess();
                }
            } else if (onError != null) {
                onError.onError(error);
            }
        });
    }

    /** A copy of the class's stored objects, in insertion order, for a query to scan. */
    List<RealmObject> snapshot(Class<?> clazz) {
        synchronized (store) {
            List<RealmObject> objects = store.objects.get(clazz);
            return objects == null ? new ArrayList<>() : new ArrayList<>(objects);
        }
    }

    /** Work run against a Realm, as one transaction. */
    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private static final class Store {
        final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();
        volatile boolean inTransaction;
    }
}
