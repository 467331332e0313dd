// Stand-in for Realm's io.realm.RealmResults: a plain list of the in-memory store's matched objects.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/** The objects a {@link RealmQuery} matched: the stored objects themselves, not copies. */
public class RealmResults<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    /**
     * A fixed list, unlike Realm's live, read-only results.
     */
    RealmResults(Collection<? extends E> matches) {
        super(matches);
    }
}
