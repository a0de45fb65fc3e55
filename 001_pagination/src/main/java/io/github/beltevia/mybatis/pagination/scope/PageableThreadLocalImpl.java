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
        try {
            SCOPE_TYPE.set(type);
            action.run();
        } finally {
            // Clears rather than restores, so after a nested runScoped returns, the outer action
            // sees null instead of its own type.
            SCOPE_TYPE.remove();
        }
    }

    @Override
    public <T> T runScoped(Supplier<T> action, ScopeType type) throws Throwable {
        try {
            SCOPE_TYPE.set(type);
            return action.get();
        } finally {
            SCOPE_TYPE.remove();
        }
    }

}
