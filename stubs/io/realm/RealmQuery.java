// Stand-in for Realm's io.realm.RealmQuery: filters, sorts and limits the in-memory store's objects by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * A query over one model class, built by {@link Realm#where}. Conditions are ANDed; sorts and
 * limits apply in the order they were called, as Realm's do.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private final List<UnaryOperator<List<E>>> steps = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Matches objects whose field equals value; numbers compare by value whatever their boxed type. */
    public RealmQuery<E> equalTo(String field, Object value) {
        conditions.add(o -> valuesEqual(read(o, field), value));
        return this;
    }

    /** Matches objects whose String field contains value. */
    public RealmQuery<E> contains(String field, String value, Case casing) {
        return text(field, value, casing, String::contains);
    }

    /** Matches objects whose String field starts with value. */
    public RealmQuery<E> beginsWith(String field, String value, Case casing) {
        return text(field, value, casing, String::startsWith);
    }

    private RealmQuery<E> text(String field, String value, Case casing, BiPredicate<String, String> test) {
        conditions.add(o -> {
            Object v = read(o, field);
            if (!(v instanceof String)) {
                return false;
            }
            return casing == Case.INSENSITIVE ? test.test(lower((String) v), lower(value)) : test.test((String) v, value);
        });
        return this;
    }

    /** Sorts the results (stably) by a Comparable field, nulls first when ascending. */
    public RealmQuery<E> sort(String field, Sort sortOrder) {
        Comparator<Object> ascending = (a, b) -> compareValues(read(a, field), read(b, field));
        Comparator<Object> order = sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
        steps.add(matches -> {
            matches.sort(order); // List.sort is a stable merge sort
            return matches;
        });
        return this;
    }

    /** Keeps at most the first n results. */
    public RealmQuery<E> limit(long n) {
        steps.add(matches -> matches.size() > n ? new ArrayList<>(matches.subList(0, (int) n)) : matches);
        return this;
    }

    /** Returns the matching stored objects, in insertion order, after the sorts and limits in turn. */
    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        for (Object o : realm.snapshot(clazz)) {
            if (matchesAll(o)) {
                matches.add(clazz.cast(o));
            }
        }
        for (UnaryOperator<List<E>> step : steps) {
            matches = step.apply(matches);
        }
        return new RealmResults<>(matches);
    }

    /** Returns the first object findAll() would return, or null when nothing matches. */
    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private boolean matchesAll(Object o) {
        for (Predicate<Object> condition : conditions) {
            if (!condition.test(o)) {
                return false;
            }
        }
        return true;
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    private static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }

    private static Object read(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot read field " + name + " of " + o.getClass().getName(), e);
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + o.getClass().getName());
    }
}
