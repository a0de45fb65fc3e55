/*
 * Checks both IPageableScope implementations, the scoped-value one and the thread-local one. After
 * a nested runScoped call each must restore the outer scope type, and once the outermost call
 * returns it must report null.
 */
package io.github.beltevia.mybatis.pagination.scope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PageableScopeTest {

    /**
     * Runs a COLLECTION scope inside a PAGINATION scope and returns the type seen after the inner
     * call has ended.
     */
    private static ScopeType typeAfterNestedRun(IPageableScope scope) throws Throwable {
        return scope.runScoped(() -> {
            scope.runScoped(() -> assertEquals(ScopeType.COLLECTION, scope.getScopeType()), ScopeType.COLLECTION);
            return scope.getScopeType();
        }, ScopeType.PAGINATION);
    }

    @Test
    void scopedValueRestoresTheOuterType() throws Throwable {
        IPageableScope scope = new PageableScopeValueImpl();
        assertEquals(ScopeType.PAGINATION, typeAfterNestedRun(scope));
        assertNull(scope.getScopeType());
    }

    @Test
    void threadLocalRestoresTheOuterType() throws Throwable {
        IPageableScope scope = new PageableThreadLocalImpl();
        assertEquals(ScopeType.PAGINATION, typeAfterNestedRun(scope));
        assertNull(scope.getScopeType());
    }
}
