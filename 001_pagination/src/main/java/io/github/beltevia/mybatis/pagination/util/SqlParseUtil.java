/*
 * Rewrites SQL text with JSqlParser for pagination. It derives a count query, strips ordering and
 * paging clauses, and builds a page query with new LIMIT, OFFSET, FETCH and ORDER BY from a Spring
 * Data Sort. Each public method parses the string, edits the parsed tree in place and returns its
 * toString(). buildCountWithJSql lets parse errors propagate, while removeLimitOrder, buildDataSql
 * and removeOrderBy log and return the input unchanged on any exception. Sort orders go through
 * toOrderByElement and toColumn, which accept only column references.
 */
package io.github.beltevia.mybatis.pagination.util;

import io.github.beltevia.mybatis.pagination.dialect.IDialect;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.parser.ParseException;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Fetch;
import net.sf.jsqlparser.statement.select.Limit;
import net.sf.jsqlparser.statement.select.Offset;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;

import org.jspecify.annotations.NonNull;
import org.springframework.data.domain.Sort;

@Slf4j
public class SqlParseUtil {

    /**
     * Parses exactly one statement, so a parse error surfaces as ParseException and a non-SELECT
     * as IllegalArgumentException.
     */
    public static String buildCountWithJSql(final String sql) throws ParseException {
        Statement statement = CCJSqlParserUtil.newParser(sql).Statement();
        return buildCountSqlFromParsed(statement);
    }

    /**
     * Decides whether the select list can be swapped for COUNT(1) directly. Grouping, DISTINCT or
     * HAVING change the row count. A '?' in a select item would be dropped, leaving fewer
     * placeholders than bound parameters.
     */
    public static boolean isSimpleCount(PlainSelect select) {
        if (select.getGroupBy() != null) {
            return false;
        }
        if (select.getDistinct() != null) {
            return false;
        }
        if (select.getHaving() != null) {
            return false;
        }
        for (SelectItem<?> item : select.getSelectItems()) {
            if (item.toString().contains("?")) {
                return false;
            }
        }
        return true;
    }

    public static String removeSetOperationLimitOrder(SetOperationList select) {
        // Only the WITH items, branches and operators are copied, so the ORDER BY, LIMIT, OFFSET
        // and FETCH of the whole list are dropped. Clauses inside each branch stay.
        return new SetOperationList().withSelects(select.getSelects())
                .withOperations(select.getOperations())
                .withWithItemsList(select.getWithItemsList()).toString();
    }

    /**
     * Strips ORDER BY and paging from a plain SELECT. Any exception from parsing or the casts,
     * such as a set operation or a non-SELECT, returns the input unchanged.
     */
    public static String removeLimitOrder(final String sql) {
        try {
            Statement s = CCJSqlParserUtil.parse(sql);
            PlainSelect ps = ((Select) s).getPlainSelect();
            ps.setOrderByElements(null);
            ps.setLimit(null);
            ps.setOffset(null);
            ps.setFetch(null);
            ps.setSkip(null);
            return ps.toString();
        }catch (Exception e) {
            log.error("remove error {}", e.getMessage());
            return sql;
        }
    }

    /**
     * Example: "SELECT a FROM x" becomes "SELECT COUNT(*) FROM (SELECT a FROM x) T".
     */
    public static String getSimpleCountSql(final String sql) {
        return "SELECT COUNT(*) FROM (" + sql + ") T";
    }

    /**
     * Returns the statement with new paging and ordering, or the input unchanged when it is not a
     * SELECT or when anything throws, such as an invalid sort property.
     */
    public static String buildDataSql(String sql, IDialect.PageParam param) {
        try {
            Statement stmt = CCJSqlParserUtil.parse(sql);
            if (!(stmt instanceof Select select)) {
                return sql;
            }

            // ---- LIMIT / OFFSET / TOP ----
            if (param.isPaged()) {
                // 清除旧分页
                if (select instanceof PlainSelect ps) {
                    ps.setLimit(null);
                    ps.setOffset(null);
                    ps.setFetch(null);
                    ps.setSkip(null);
                    ps.setTop(null);
                } else if (select instanceof SetOperationList sol) {
                    sol.setLimit(null);
                    sol.setOffset(null);
                    sol.setFetch(null);
                }

                // 设置分页
                if (param.getFetch() != null) {
                    select.setFetch(new Fetch()
                            .withExpression(new LongValue(param.getFetch()))
                            .addFetchParameter("ROWS").addFetchParameter("ONLY"));
                }
                if (param.getOffset() != null) {
                    // The FETCH form needs OFFSET n ROWS; the LIMIT form keeps a bare OFFSET n.
                    select.setOffset(new Offset()
                            .withOffset(new LongValue(param.getOffset()))
                            .withOffsetParam(param.getFetch() != null ? "ROWS" : null));
                }
                // Each non-null value is set independently. For example, limit 10 and offset 20
                // with no fetch yield LIMIT 10 with a bare OFFSET 20.
                if (param.getLimit() != null) {
                    select.setLimit(new Limit()
                            .withRowCount(new LongValue(param.getLimit())));
                }
            }

            // ---- ORDER BY ----
            List<Sort.Order> orders = param.getOrders();
            // A null or empty order list keeps whatever ORDER BY the SQL already had.
            if (orders != null && !orders.isEmpty()) {
                select.setOrderByElements(null); // 清旧的
                List<OrderByElement> elements = new ArrayList<>();
                for (Sort.Order order : orders) {
                    elements.add(toOrderByElement(order));
                }
                select.setOrderByElements(elements);
            }

            return select.toString();
        } catch (Exception e) {
            log.warn("buildDataSql error: {}", e.getMessage());
            return sql;
        }
    }

    /**
     * Example: descending "name" with ignoreCase and NULLS_LAST becomes LOWER(name) DESC NULLS
     * LAST. ASC is always written explicitly, and NATIVE null handling adds nothing.
     */
    private static @NonNull OrderByElement toOrderByElement(Sort.Order order) {
        OrderByElement obe = new OrderByElement();
        Column column = toColumn(order.getProperty());

        // 处理大小写
        obe.setExpression(order.isIgnoreCase()
                ? new Function("LOWER", new ExpressionList(column))
                : column);

        obe.setAsc(order.isAscending());
        obe.setAscDescPresent(true);

        // 处理 null 排序
        if (order.getNullHandling() == Sort.NullHandling.NULLS_FIRST) {
            obe.setNullOrdering(OrderByElement.NullOrdering.NULLS_FIRST);
        } else if (order.getNullHandling() == Sort.NullHandling.NULLS_LAST) {
            obe.setNullOrdering(OrderByElement.NullOrdering.NULLS_LAST);
        }
        return obe;
    }

    /**
     * Only text that parses completely, with partial parsing off, as a column reference such as
     * "u.name" is accepted. An expression like "1+1" or unparsable text throws
     * IllegalArgumentException.
     */
    private static Column toColumn(String property) {
        try {
            Expression expression = CCJSqlParserUtil.parseExpression(property, false);
            if (expression instanceof Column column) {
                return column;
            }
        } catch (JSQLParserException e) {
            throw new IllegalArgumentException("invalid sort property: " + property, e);
        }
        throw new IllegalArgumentException("invalid sort property: " + property);
    }

    /**
     * Mutates the parsed statement it is given. Set operations lose their outer ORDER BY and
     * paging and are wrapped in COUNT(*).
     */
    private static String buildCountSqlFromParsed(Statement statement) {
        if (!(statement instanceof Select select)) {
            throw new IllegalArgumentException("not SELECT statement");
        }

        if (select instanceof SetOperationList) {
            return getSimpleCountSql(removeSetOperationLimitOrder((SetOperationList) select));
        }
        Function function = new Function().withName("COUNT").withParameters(
                new LongValue(1L)
        );
        SelectItem<?> countItem = SelectItem.from(function);

        // 简单情况 -> 直接改写原 PlainSelect
        if (select instanceof PlainSelect && isSimpleCount((PlainSelect) select)) {
            select.withOrderByElements(null)
                    .withLimit(null).withOffset(null).withForMode(null).withFetch(null);
            ((PlainSelect) select).setSelectItems(List.of(countItem));
            ((PlainSelect) select).setTop(null);
            ((PlainSelect) select).setSkip(null);
            return select.toString();
        }

        // 复杂情况 -> 包一层 t
        PlainSelect plainSelect = new PlainSelect();
        ParenthesedSelect subSelect = new ParenthesedSelect();
        subSelect.setSelect(select);
        subSelect.setAlias(new Alias("t"));
        plainSelect.setFromItem(subSelect);

        plainSelect.withSelectItems(countItem);

        // 处理 WITH 子句
        if (select.getWithItemsList() != null) {
            plainSelect.setWithItemsList(select.getWithItemsList());
            select.setWithItemsList(null); // 原 select 移除 WITH
        }

        return plainSelect.toString();
    }

    /**
     * Re-serializes only when there is an ORDER BY to drop. Otherwise it returns the original
     * text, keeping its formatting, as it does for Select kinds other than plain selects and set
     * operations.
     */
    private static String removeOrderByFromParsed(Statement statement, String originalSql) {
        if (!(statement instanceof Select select)) {
            return originalSql;
        }
        if (select instanceof PlainSelect ps) {
            List<OrderByElement> ob = ps.getOrderByElements();
            if (ob != null && !ob.isEmpty()) {
                ps.setOrderByElements(null);
                return ps.toString();
            }
            return originalSql;
        }
        if (select instanceof SetOperationList sol) {
            List<OrderByElement> ob = sol.getOrderByElements();
            if (ob != null && !ob.isEmpty()) {
                sol.setOrderByElements(null);
                return sol.toString();
            }
            return originalSql;
        }
        return originalSql;
    }

    /**
     * A parse failure is logged and the SQL is returned as given.
     */
    public static String removeOrderBy(final String sql) {
        try {
            Statement statement = CCJSqlParserUtil.newParser(sql).Statement();
            return removeOrderByFromParsed(statement, sql);
        } catch (Exception e) {
            log.warn("removeOrderBy parse error: {}", e.getMessage());
            return sql;
        }
    }
}
