package io.github.beltevia.mybatis.pagination.aspect;

import io.github.beltevia.mybatis.pagination.PageableScope;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Wraps {@link org.springframework.data.domain.Page} method calls defined in
 * {@link org.apache.ibatis.annotations.Mapper} annotated interfaces and marks them as needing pagination
 * through {@link PageableScope#NEED_PAGE}.
 */
@Aspect
public class PageableMethodAspect {

    /**
     * Matches only methods returning Page with a Pageable anywhere among their parameters, on
     * Mapper-annotated types.
     */
    @Pointcut("execution(org.springframework.data.domain.Page *(.., org.springframework.data.domain.Pageable, ..)) && within(@org.apache.ibatis.annotations.Mapper *)")
    public void pageableMethod() {
        // Pointcut definition for methods that return a Page and accept a Pageable parameter.
    }

    @Around("pageableMethod()")
    public Object around(final ProceedingJoinPoint pjp) throws Throwable {
        // The flag is bound only for the duration of proceed and unbinds on return or exception,
        // so nested calls inherit true and later calls on the thread see false again.
        return ScopedValue.where(PageableScope.NEED_PAGE, true)
                .call(pjp::proceed);
    }
}
