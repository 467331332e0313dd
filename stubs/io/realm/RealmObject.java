// Stand-in for Realm's io.realm.RealmObject: the plain base class of the in-memory store's models.
package io.realm;

/** Base class of the models kept by {@link Realm}; models are plain classes with private fields. */
public abstract class RealmObject {
}
