/*
 * Like java.util.function.Supplier, but get may throw any Throwable.
 */
package io.github.beltevia.mybatis.pagination.scope;

@FunctionalInterface
public interface Supplier<T> {
    T get() throws Throwable;
}
