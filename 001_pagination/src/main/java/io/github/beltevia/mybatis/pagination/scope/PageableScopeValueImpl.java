/*
 * Binds the ScopeType in a ScopedValue for exactly the run or call of the action, so the binding
 * ends when the action returns or throws.
 */
package io.github.beltevia.mybatis.pagination.scope;

import java.util.NoSuchElementException;

public final class PageableScopeValueImpl implements IPageableScope {

    private static final ScopedValue<ScopeType> SCOPE_TYPE = ScopedValue.newInstance();

    @Override
    public ScopeType getScopeType() {
        // Reading outside any runScoped means no binding, which is reported as null.
        try {
            return SCOPE_TYPE.get();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    @Override
    public void runScoped(Runnable action, ScopeType type) {
        ScopedValue.where(SCOPE_TYPE, type).run(action);
    }

    @Override
    public <T> T runScoped(Supplier<T> action, ScopeType type) throws Throwable {
        // The call form lets the Supplier's checked Throwable propagate to the caller.
        return ScopedValue.where(SCOPE_TYPE, type).call(action::get);
    }

}
