/*
 * Stand-in for the platform's hidden Predicate interface, which Fresco 1.x's image pipeline uses
 * and which newer Android (and so Robolectric's android-all) no longer ships.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
