/*
 * Pages and sorts MyBatis SELECT queries run inside a PageableScope by rewriting their SQL at the
 * Executor. intercept reads the scope type and uses findPageable to pull a Pageable or Sort out of
 * the parameter. In PAGINATION scope it first runs a count through a derived statement whose id
 * ends in _COUNT, which getCountStatement registers once in the shared Configuration. The dialect
 * turns the Pageable into a PageParam that SqlParseUtil folds into the data SQL, and each
 * rewritten BoundSql reuses the original parameter mappings and additional parameters. PAGINATION
 * returns a one-element list holding a PageImpl; COLLECTION returns the rows themselves.
 */
package io.github.beltevia.mybatis.pagination;

import io.github.beltevia.mybatis.pagination.dialect.IDialect;
import io.github.beltevia.mybatis.pagination.scope.PageableScope;
import io.github.beltevia.mybatis.pagination.scope.ScopeType;
import io.github.beltevia.mybatis.pagination.util.SqlParseUtil;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import net.sf.jsqlparser.parser.ParseException;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

@Slf4j
@Intercepts({
        // Both Executor.query overloads are caught. The six-argument one already carries a
        // BoundSql, which is why intercept picks the BoundSql by argument count.
        @Signature(type = Executor.class, method = "query", args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}),
        @Signature(type = Executor.class, method = "query", args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class, CacheKey.class, BoundSql.class})
})
public class MybatisPageInterceptor implements Interceptor {

    // Turns a Pageable into the PageParam used for the limit, offset and ORDER BY rewrite.
    private final IDialect dialect;
    // Only handed on to dialect.resolve when sort orders are resolved; this class does not read it
    // otherwise.
    private final boolean mapUnderscoreToCamelCase;

    public MybatisPageInterceptor(IDialect dialect, boolean mapUnderscoreToCamelCase) {
        this.dialect = dialect;
        this.mapUnderscoreToCamelCase = mapUnderscoreToCamelCase;
    }

    // Same as the two-argument constructor with mapUnderscoreToCamelCase set to false.
    public MybatisPageInterceptor(IDialect dialect) {
        this(dialect, false);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        // Only Executor targets are handled; any other target runs the call unchanged.
        if (!(invocation.getTarget() instanceof Executor)) {
            return invocation.proceed();
        }
        Object[] args = invocation.getArgs();
        MappedStatement ms = (MappedStatement) args[0];
        // 非查询语句或未进入分页方法，则直接执行
        if (ms.getSqlCommandType() != SqlCommandType.SELECT) {
            return invocation.proceed();
        }
        // A null scope type means the call did not come through a scoped mapper method, so the
        // query runs untouched.
        ScopeType scopeType = PageableScope.getScopeType();
        if (scopeType == null) {
            return invocation.proceed();
        }
        Object param = args[1];
        // A null parameter yields an unpaged Pageable, which in PAGINATION scope leads to a
        // count-only result.
        Pageable pageable = param == null ? Pageable.unpaged() : this.findPageable(param);
        boolean hasTotal = scopeType == ScopeType.PAGINATION; // 需要查询总条数
        boolean hasPagination = pageable.isPaged(); // 有分页条件
        boolean hasOrder = pageable.getSort().isSorted(); // 有排序条件
        // Example: COLLECTION scope with no Pageable and an unsorted Sort makes all three flags
        // false, so nothing is rewritten.
        if (!hasTotal && !hasPagination && !hasOrder) {
            return invocation.proceed();
        }
        // 执行具体的分页逻辑
        BoundSql boundSql = (args.length == 4 ? ms.getBoundSql(param) : (BoundSql) args[5]);
        RowBounds rowBounds = (RowBounds) args[2];
        ResultHandler resultHandler = (ResultHandler) args[3];
        Executor executor = (Executor) invocation.getTarget();
        String originalSql = boundSql.getSql();
        // -1 marks that no count ran; the returns below use it to choose between bare rows and a
        // PageImpl.
        long total = -1L;
        // 查询总条数
        if (hasTotal) {
            MappedStatement countMs = this.getCountStatement(ms);
            String countSql = this.buildCountSql(originalSql);
            total = this.queryTotal(executor, countMs, param, rowBounds,
                    resultHandler, boundSql, countSql);
            // 总条数为0 或者 不分页时(只查个数时) 提前返回空数据
            if (total == 0 || pageable.isUnpaged()) {
                // The page is wrapped in a one-element list because Executor.query must return a
                // List, so the mapper's single result is the page.
                return Collections.singletonList(new PageImpl(Collections.emptyList(), pageable, total));
            }
        }
        // 查询列表
        if (!hasPagination && !hasOrder) {
            List<Object> content = executor.query(ms, param, rowBounds, resultHandler);
            return total < 0 ? content : Collections.singletonList(new PageImpl(content, pageable, total));
        }
        // 构造分页和排序的sql
        IDialect.PageParam pageParam = dialect.resolve(pageable, mapUnderscoreToCamelCase);
        String querySql = SqlParseUtil.buildDataSql(originalSql, pageParam);
        // The rewritten SQL is bound with the original parameter mappings, so its placeholders
        // must keep their original order.
        BoundSql queryBound = new BoundSql(ms.getConfiguration(), querySql, boundSql.getParameterMappings(), param);
        // Dynamic SQL values such as foreach items are stored as additional parameters on the
        // original BoundSql. Without copying them, placeholders that refer to those values cannot
        // be resolved.
        copyAdditionalParameters(boundSql, queryBound);
        // A passed-in cache key was built from the original SQL, so a key is always made from the
        // rewritten SQL and pages cache apart.
        CacheKey cacheKey = executor.createCacheKey(ms, param, rowBounds, queryBound);
        List<Object> content = executor.query(ms, param, rowBounds, resultHandler, cacheKey, queryBound);
        return total < 0 ? content : Collections.singletonList(new PageImpl(content, pageable, total));
    }

    // Resolves paging input from the mapper parameter: a Pageable or Sort passed alone, or one
    // found among the values of a Map, which is how MyBatis passes several arguments. Any other
    // parameter type is unpaged. When both are found, the Sort replaces the Pageable's own sort:
    // page 2, size 10, sorted by id, plus Sort.by("name") gives page 2, size 10, sorted by name.
    protected Pageable findPageable(Object param) {
        if (param instanceof Pageable) {
            return (Pageable) param;
        }
        if (param instanceof Sort) {
            return Pageable.unpaged((Sort) param);
        }
        if (!(param instanceof Map)) {
            return Pageable.unpaged();
        }
        Pageable pageable = null;
        Sort sort = null;
        Collection<?> values = ((Map<?, ?>) param).values();
        // The scan stops once one of each kind has been seen; until then a later value of the same
        // kind overwrites an earlier one.
        for (Object value : values) {
            if (value instanceof Pageable) {
                pageable = (Pageable) value;
            } else if (value instanceof Sort) {
                sort = (Sort) value;
            }
            if (pageable != null && sort != null) {
                break;
            }
        }
        if (pageable == null && sort == null) {
            return Pageable.unpaged();
        }
        if (pageable == null) {
            return Pageable.unpaged(sort);
        }
        if (sort == null) {
            return pageable;
        }
        return PageRequest.of(pageable.getPageNumber(), pageable.getPageSize(), sort);
    }

    // Runs the count SQL through the count statement with its own BoundSql and cache key, so
    // counts are cached apart from the data query; an empty result counts as 0.
    protected long queryTotal(Executor executor, MappedStatement countMs, Object param,
                              RowBounds rowBounds, ResultHandler resultHandler, BoundSql boundSql, String countSql)
            throws SQLException {
        BoundSql countBoundSql = new BoundSql(countMs.getConfiguration(), countSql, boundSql.getParameterMappings(), param);
        copyAdditionalParameters(boundSql, countBoundSql);
        CacheKey cacheKey = executor.createCacheKey(countMs, param, rowBounds, countBoundSql);
        List<Long> result = executor.query(countMs, param, rowBounds, resultHandler, cacheKey, countBoundSql);
        return result.stream().findFirst().orElse(0L);
    }

    protected MappedStatement getCountStatement(MappedStatement ms) {
        // Example: statement id a.UserMapper.list gives a.UserMapper.list_COUNT. A statement
        // already registered under that id is used as is, so a mapper can supply its own count
        // query.
        String countQueryId = ms.getId() + "_COUNT";
        Configuration config = ms.getConfiguration();
        if (config.hasStatement(countQueryId)) {
            return config.getMappedStatement(countQueryId);
        }
        MappedStatement countMs = this.buildCountMappedStatement(ms, countQueryId);
        try {
            config.addMappedStatement(countMs);
            return countMs;
        } catch (IllegalArgumentException e) {
            // 已被其他线程注册，使用已存在的语句
            return config.getMappedStatement(countQueryId);
        }
    }

    // Tries the JSqlParser-based count first. If parsing fails, it logs the error and falls back
    // to SqlParseUtil.getSimpleCountSql over the output of removeLimitOrder.
    protected String buildCountSql(final String sql) {
        try {
            return SqlParseUtil.buildCountWithJSql(sql);
        } catch (ParseException e) {
            log.error("build count error {}", e.getMessage());
        }
        return SqlParseUtil.getSimpleCountSql(SqlParseUtil.removeLimitOrder(sql));
    }

    // Copies the original statement's source, fetch size, timeout, parameter map and cache
    // settings, so the count shares its cache and flush behaviour; only the result map differs.
    // The SqlSource is carried over, but the SQL actually run comes from the BoundSql that
    // queryTotal passes in.
    protected MappedStatement buildCountMappedStatement(MappedStatement ms, String countId) {
        Configuration configuration = ms.getConfiguration();
        MappedStatement.Builder builder = new MappedStatement.Builder(configuration, countId,
                ms.getSqlSource(), ms.getSqlCommandType());
        builder.resource(ms.getResource());
        builder.fetchSize(ms.getFetchSize());
        builder.statementType(ms.getStatementType());
        builder.timeout(ms.getTimeout());
        builder.parameterMap(ms.getParameterMap());
        // A Long result map with no mappings makes the single count column map straight to a Long,
        // as the List<Long> in queryTotal expects.
        ResultMap resultMap = new ResultMap.Builder(configuration, countId, Long.class,
                Collections.emptyList()).build();
        builder.resultMaps(Collections.singletonList(resultMap));
        builder.resultSetType(ms.getResultSetType());
        builder.cache(ms.getCache());
        builder.flushCacheRequired(ms.isFlushCacheRequired());
        builder.useCache(ms.isUseCache());
        return builder.build();
    }

    // Copies every additional parameter by key, so the target BoundSql resolves the same dynamic
    // values as the source.
    private static void copyAdditionalParameters(BoundSql source, BoundSql target) {
        for (Map.Entry<String, Object> entry : source.getAdditionalParameters().entrySet()) {
            target.setAdditionalParameter(entry.getKey(), entry.getValue());
        }
    }
}
