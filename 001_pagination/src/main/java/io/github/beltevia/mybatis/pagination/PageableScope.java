/*
 * Exposes a scoped flag telling code whether the current call needs pagination.
 */
package io.github.beltevia.mybatis.pagination;

public class PageableScope {

    public static final ScopedValue<Boolean> NEED_PAGE = ScopedValue.newInstance();

    public static boolean isNeedPage() {
        // Returns false wherever no binding of the flag is active.
        return NEED_PAGE.orElse(false);
    }
}
