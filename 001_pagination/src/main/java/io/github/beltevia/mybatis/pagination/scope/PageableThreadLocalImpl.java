package io.github.beltevia.mybatis.pagination.scope;

/**
 * Per-thread binding: code running on another thread sees null.
 */
public final class PageableThreadLocalImpl implements IPageableScope {

    private static final ThreadLocal<ScopeType> SCOPE_TYPE = new ThreadLocal<>();

    @Override
    public ScopeType getScopeType() {
        return SCOPE_TYPE.get();
    }

    @Override
    public void runScoped(Runnable action, ScopeType type) {
        ScopeType outer = SCOPE_TYPE.get();
        try {
            SCOPE_TYPE.set(type);
            action.run();
        } finally {
            // Restores the outer binding, so after a nested runScoped returns, the outer action
            // sees its own type again.
            SCOPE_TYPE.set(outer);
        }
    }

    @Override
    public <T> T runScoped(Supplier<T> action, ScopeType type) throws Throwable {
        ScopeType outer = SCOPE_TYPE.get();
        try {
            SCOPE_TYPE.set(type);
            return action.get();
        } finally {
            SCOPE_TYPE.set(outer);
        }
    }

}
