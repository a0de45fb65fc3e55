/*
 * Kind of scope bound around an action by PageableScope.runScoped.
 */
package io.github.beltevia.mybatis.pagination.scope;

public enum ScopeType {
    PAGINATION, COLLECTION
}
