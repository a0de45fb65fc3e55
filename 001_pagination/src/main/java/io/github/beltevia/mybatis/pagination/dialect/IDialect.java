package io.github.beltevia.mybatis.pagination.dialect;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * Turns a Pageable into the paging values and sort orders that SqlParseUtil writes for one
 * database.
 */
public interface IDialect {

    /**
     * The two factories are the only way to build a PageParam, so a result carries a limit or a
     * fetch, never both.
     */
    PageParam resolve(Pageable pageable, boolean mapUnderscoreToCamelCase);

    /**
     * Only dialects that return true keep NULLS FIRST or NULLS LAST on their orders.
     */
    default boolean supportNulls() {
        return false;
    }

    /**
     * Example: userName becomes user_name when mapUnderscoreToCamelCase is true. Direction and
     * ignore-case are kept; null handling turns native unless supportNulls is true.
     */
    default List<Sort.Order> resolveOrders(Pageable pageable, boolean mapUnderscoreToCamelCase) {
        List<Sort.Order> orders = new ArrayList<>();
        for (Sort.Order order : pageable.getSort()) {
            String property = mapUnderscoreToCamelCase ? toUnderscore(order.getProperty()) : order.getProperty();
            orders.add(order.withProperty(property)
                    .with(supportNulls() ? order.getNullHandling() : Sort.NullHandling.NATIVE));
        }
        return orders;
    }

    private static String toUnderscore(String property) {
        StringBuilder column = new StringBuilder();
        for (char c : property.toCharArray()) {
            // The isEmpty check stops a leading capital from adding a leading underscore: UserName
            // gives user_name, not _user_name. Each capital starts a new word, so userID gives
            // user_i_d.
            if (Character.isUpperCase(c) && !column.isEmpty()) {
                column.append('_');
            }
            column.append(Character.toLowerCase(c));
        }
        return column.toString();
    }

    /**
     * A null limit, offset or fetch is left out of the SQL; with all three null only the orders
     * apply.
     */
    @Getter
    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    final class PageParam {
        private final Long limit;
        private final Long offset;
        private final Long fetch;
        private final List<Sort.Order> orders;

        public static PageParam ofLimit(Long limit, Long offset, List<Sort.Order> orders) {
            return new PageParam(limit, offset, null, orders);
        }

        public static PageParam ofFetch(Long offset, Long fetch, List<Sort.Order> orders) {
            return new PageParam(null, offset, fetch, orders);
        }

        /**
         * ofFetch or ofLimit with every paging value null still gives an unpaged result, which is
         * why all three fields are checked.
         */
        public boolean isPaged() {
            return limit != null || offset != null || fetch != null;
        }
    }
}
