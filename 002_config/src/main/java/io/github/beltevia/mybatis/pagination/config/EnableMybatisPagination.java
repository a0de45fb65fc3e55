package io.github.beltevia.mybatis.pagination.config;

import io.github.beltevia.mybatis.pagination.dialect.IDialect;
import io.github.beltevia.mybatis.pagination.scope.PageableScope;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Mybatis分页功能
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import({MybatisPaginationRegistrar.class})
public @interface EnableMybatisPagination {

    /**
     * 数据库方言
     * @return 数据库方言
     */
    Class<? extends IDialect> dialect();

    /**
     * 是否开启驼峰
     * @return 是否开启驼峰
     */
    boolean mapUnderscoreToCamelCase() default true;

    /**
     * 是否开启分页切面
     * @return 是否开启分页切面
     */
    boolean enableAspect() default false;

    /**
     * PageableScope实现方式
     * @return 实现方式
     */
    PageableScope.Impl scopeImpl() default PageableScope.Impl.DEFAULT;
}
