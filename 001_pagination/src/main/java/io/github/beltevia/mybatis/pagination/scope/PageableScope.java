/*
 * Holds one process-wide IPageableScope delegate and forwards every static call to it, so a caller
 * binds a ScopeType for the duration of an action and code inside reads it back. At class load,
 * createPageScope loads the ScopedValue implementation by name through reflection when the runtime
 * feature version is 25 or higher. Otherwise, or if loading fails, it uses the ThreadLocal one.
 * The one-argument runScoped overloads bind PAGINATION.
 */
package io.github.beltevia.mybatis.pagination.scope;

public class PageableScope {

    private static final String SCOPE_IMPL_CLASS_NAME = "io.github.beltevia.mybatis.pagination.scope.PageableScopeValueImpl";
    public enum Impl {
        SCOPED_VALUE,
        THREAD_LOCAL,
        DEFAULT
    }

    private static IPageableScope delegate = createPageScope();

    /**
     * Replaces the delegate for later calls from every thread. Any value other than THREAD_LOCAL,
     * DEFAULT included, loads the ScopedValue implementation, and a loading failure is rethrown
     * instead of falling back.
     */
    public static void setImpl(Impl impl) {
        if (impl == Impl.THREAD_LOCAL) {
            delegate = new PageableThreadLocalImpl();
        } else {
            try {
                delegate = (IPageableScope) Class.forName(SCOPE_IMPL_CLASS_NAME)
                        .getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Failed to create PageableScopeValueImpl", e);
            }
        }
    }

    public static IPageableScope createPageScope() {
        if (canUseScopedValue()) {
            try {
                return (IPageableScope) Class.forName(SCOPE_IMPL_CLASS_NAME)
                        .getDeclaredConstructor().newInstance();
            } catch (Exception ignore) {
                // fallback to ThreadLocal
            }
        }
        return new PageableThreadLocalImpl();
    }

    public static boolean canUseScopedValue() {
        return Runtime.version().feature() >= 25;
    }


    public static ScopeType getScopeType() {
        return delegate.getScopeType();
    }

    public static void runScoped(Runnable action) {
        delegate.runScoped(action, ScopeType.PAGINATION);
    }

    public static <T> T runScoped(Supplier<T> action) throws Throwable {
        return delegate.runScoped(action, ScopeType.PAGINATION);
    }

    public static void runScoped(Runnable action, ScopeType type) {
        delegate.runScoped(action, type);
    }

    public static <T> T runScoped(Supplier<T> action, ScopeType type) throws Throwable {
        return delegate.runScoped(action, type);
    }

}
