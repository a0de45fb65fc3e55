package io.github.beltevia.mybatis.pagination.scope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PageableScopeTest {

    @Test
    void scopedValueRestoresTheOuterType() throws Throwable {
        IPageableScope scope = new PageableScopeValueImpl();
        ScopeType afterInner = scope.runScoped(() -> {
            scope.runScoped(() -> assertEquals(ScopeType.COLLECTION, scope.getScopeType()), ScopeType.COLLECTION);
            return scope.getScopeType();
        }, ScopeType.PAGINATION);
        assertEquals(ScopeType.PAGINATION, afterInner);
        assertNull(scope.getScopeType());
    }

    @Test
    void threadLocalClearsAfterRunScoped() throws Throwable {
        IPageableScope scope = new PageableThreadLocalImpl();
        ScopeType afterInner = scope.runScoped(() -> {
            scope.runScoped(() -> assertEquals(ScopeType.COLLECTION, scope.getScopeType()), ScopeType.COLLECTION);
            return scope.getScopeType();
        }, ScopeType.PAGINATION);
        assertNull(afterInner);
        assertNull(scope.getScopeType());
    }
}
