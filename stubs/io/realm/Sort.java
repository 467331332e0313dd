// Stand-in for Realm's io.realm.Sort: the sort order of the in-memory store's queries.
package io.realm;

/** Sort order for {@link RealmQuery#sort}. */
public enum Sort {
    ASCENDING,
    DESCENDING
}
