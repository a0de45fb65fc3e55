/*
 * Marks calls to methods of @Mapper-annotated types that take a Pageable or Sort, so
 * MybatisPageInterceptor knows which queries to rewrite. Each advice runs the mapper call through
 * PageableScope.runScoped with a scope type. Page-returning methods that take a Pageable get
 * PAGINATION (count plus data); Collection-returning methods that take a Pageable or Sort get
 * COLLECTION.
 */
package io.github.beltevia.mybatis.pagination.aspect;

import io.github.beltevia.mybatis.pagination.scope.PageableScope;
import io.github.beltevia.mybatis.pagination.scope.ScopeType;
import io.github.beltevia.mybatis.pagination.scope.Supplier;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class PaginationAspect {

    /**
     * A Page-returning method that takes only a Sort matches none of these pointcuts, so it runs
     * unscoped and unpaged.
     */
    @Pointcut("execution(org.springframework.data.domain.Page+ *(.., org.springframework.data.domain.Pageable+, ..))"
            + " && within(@org.apache.ibatis.annotations.Mapper *)")
    public void pageWithPageable() {
    }

    @Pointcut("execution(java.util.Collection+ *(.., org.springframework.data.domain.Pageable+, ..))"
            + " && within(@org.apache.ibatis.annotations.Mapper *)")
    public void collectionWithPageable() {
    }

    @Pointcut("execution(java.util.Collection+ *(.., org.springframework.data.domain.Sort+, ..))"
            + " && within(@org.apache.ibatis.annotations.Mapper *)")
    public void collectionWithSort() {
    }

    @Around("pageWithPageable()")
    public Object aroundPage(ProceedingJoinPoint pjp) throws Throwable {
        return PageableScope.runScoped((Supplier<Object>) pjp::proceed, ScopeType.PAGINATION);
    }

    @Around("collectionWithPageable() || collectionWithSort()")
    public Object aroundCollection(ProceedingJoinPoint pjp) throws Throwable {
        return PageableScope.runScoped((Supplier<Object>) pjp::proceed, ScopeType.COLLECTION);
    }
}
