/*
 * Contract for running an action with a ScopeType bound and reading it.
 */
package io.github.beltevia.mybatis.pagination.scope;

public interface IPageableScope {
    ScopeType getScopeType();
    void runScoped(Runnable action, ScopeType type);
    <T> T runScoped(Supplier<T> action, ScopeType type) throws Throwable;
}
