package app.core;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** A coroutine mutex's state: who holds it; completing it unlocks it. */
public class MutexState implements CompletionSignal {
    public static final AtomicReferenceFieldUpdater<MutexState, Object> OWNER =
            AtomicReferenceFieldUpdater.newUpdater(MutexState.class, Object.class, "owner");

    public volatile Object owner;

    /** Unlocks the mutex held by owner (null: whoever holds it). */
    @Override
    public void complete(Object owner) {
        if (owner != null) {
            OWNER.compareAndSet(this, owner, null);
        } else {
            OWNER.set(this, null);
        }
    }
}
