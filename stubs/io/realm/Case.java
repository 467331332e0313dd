// Stand-in for Realm's io.realm.Case: whether the in-memory store's string queries heed letter case.
package io.realm;

/** Letter-case handling for {@link RealmQuery#contains} and {@link RealmQuery#beginsWith}. */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
