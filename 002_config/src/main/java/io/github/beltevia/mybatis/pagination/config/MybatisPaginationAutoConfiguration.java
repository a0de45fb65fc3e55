/*
 * Spring Boot auto-configuration that builds the pagination beans from
 * `MybatisPaginationProperties`, and only when `mybatis.pagination.enabled=true`. When the
 * interceptor bean is created, the chosen `PageableScope` implementation is applied first. The
 * configured dialect class is then instantiated through its no-argument constructor and passed to
 * `MybatisPageInterceptor` together with the camel-case flag. `PaginationAspect` is a separate
 * bean that also needs `enable-aspect=true`.
 */
package io.github.beltevia.mybatis.pagination.config;

import io.github.beltevia.mybatis.pagination.MybatisPageInterceptor;
import io.github.beltevia.mybatis.pagination.aspect.PaginationAspect;
import io.github.beltevia.mybatis.pagination.dialect.IDialect;
import io.github.beltevia.mybatis.pagination.scope.PageableScope;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
/*
 * @ConditionalOnClass 注解为了避免在没有某些类的情况下通过空指针和其它异常发生时才会抛出不友好提示信息，当指定的类不存在
 * 时，此配置将被忽略指定MybatisPageInterceptor
 *  @EnableConfigurationProperties 指定把MybatisPaginationProperties加入到spring容器中
 *  @ConditionalOnProperty  可以控制 某个bean的声明，配置的开关
 *   prefix = "mybatis.pagination", name = "enabled", havingValue = "true"说明：
 *   mybatis.pagination.enabled 必须为true，下面的bean才能被声明，否则不能声明！
 */
@ConditionalOnClass({MybatisPageInterceptor.class, IDialect.class})
@EnableConfigurationProperties(MybatisPaginationProperties.class)
@ConditionalOnProperty(prefix = "mybatis.pagination", name = "enabled", havingValue = "true")
public class MybatisPaginationAutoConfiguration {

    /**
     * 如果容器中已存在该bean，这个bean就不声明
     */
    @Bean
    @ConditionalOnMissingBean
    public MybatisPageInterceptor mybatisPageInterceptor(MybatisPaginationProperties properties) {
        // Any reflective failure is rethrown as a `RuntimeException`, so the interceptor bean
        // cannot be created. An example is a dialect class whose no-argument constructor is
        // missing or inaccessible.
        try {
            // 初始化PageableScope实现方式
            initializePageableScope(properties);

            // 创建Dialect实例
            IDialect dialect = properties.getDialect().getDialectClass().getDeclaredConstructor().newInstance();

            // 创建拦截器
            return new MybatisPageInterceptor(dialect, properties.isMapUnderscoreToCamelCase());
        } catch (Exception e) {
            throw new RuntimeException("Failed to create page interceptor", e);
        }
    }

    /**
     * 如果enable-aspect没有配置或者不为true，则不会声明paginationAspect
     */
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(prefix = "mybatis.pagination", name = "enable-aspect", havingValue = "true")
    public PaginationAspect paginationAspect() {
        return new PaginationAspect();
    }

    /**
     * 初始化PageableScope实现方式
     * @param properties 配置
     */
    public void initializePageableScope(MybatisPaginationProperties properties) {
        // The scope choice is applied as a side effect of building the interceptor, since no bean
        // of its own does it.
        PageableScope.Impl scopeImpl = properties.getScopeImpl();
        // A null or `DEFAULT` value leaves `PageableScope` untouched. For example, `scope-impl:
        // DEFAULT` never calls `setImpl`.
        if (scopeImpl == null || scopeImpl == PageableScope.Impl.DEFAULT) {
            return;
        }
        // This is a static call, so the choice is not tied to this bean instance.
        PageableScope.setImpl(scopeImpl);
    }
}
