/*
 * Handles `@EnableMybatisPagination`: Spring calls `registerBeanDefinitions` with the metadata of
 * the class carrying the annotation. Its attributes alone decide what is registered, without
 * reading `mybatis.pagination.*` properties. The interceptor is always registered as
 * "mybatisPageInterceptor", and the aspect as "paginationAspect" only when `enableAspect` is true.
 * After that, a non-default `scopeImpl` is applied. Unlike the auto-configuration, the dialect
 * object is created during registration rather than when the bean is instantiated.
 */
package io.github.beltevia.mybatis.pagination.config;

import io.github.beltevia.mybatis.pagination.MybatisPageInterceptor;
import io.github.beltevia.mybatis.pagination.aspect.PaginationAspect;
import io.github.beltevia.mybatis.pagination.dialect.IDialect;
import io.github.beltevia.mybatis.pagination.scope.PageableScope;

import org.jspecify.annotations.NonNull;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;

/**
 *  Mybatis分页功能配置类
 *
 */
public class MybatisPaginationRegistrar implements ImportBeanDefinitionRegistrar {
    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, @NonNull BeanDefinitionRegistry registry) {
        // The result is null when the importing class does not carry the annotation, and then
        // nothing is registered.
        AnnotationAttributes attributes = AnnotationAttributes.fromMap(
            importingClassMetadata.getAnnotationAttributes(EnableMybatisPagination.class.getName()));

        if (attributes == null) {
            return;
        }

        // 注册 MybatisPageInterceptor
        registerPageInterceptor(registry, attributes);

        // 如果开启了切面，则注册 PaginationAspect
        if (attributes.getBoolean("enableAspect")) {
            registerPaginationAspect(registry);
        }

        // 初始化 PageableScope 实现方式
        initializePageableScope(registry, attributes);
    }

    /**
     * 注册MybatisPageInterceptor
     * @param registry 注册表
     * @param attributes 配置信息
     */
    private void registerPageInterceptor(BeanDefinitionRegistry registry, AnnotationAttributes attributes) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(MybatisPageInterceptor.class);

        // 从注解中获取配置
        Class<? extends IDialect> dialectClass = attributes.getClass("dialect");
        // The dialect is passed as a ready object, not as a class. The argument order, dialect
        // then the boolean flag, matches the constructor the auto-configuration calls.
        builder.addConstructorArgValue(createDialectInstance(dialectClass));
        builder.addConstructorArgValue(attributes.getBoolean("mapUnderscoreToCamelCase"));

        // This is the same bean name as the auto-configuration's `mybatisPageInterceptor` method.
        registry.registerBeanDefinition("mybatisPageInterceptor", builder.getBeanDefinition());
    }

    /**
     * 注册PaginationAspect
     * @param registry 注册表
     */
    private void registerPaginationAspect(BeanDefinitionRegistry registry) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(PaginationAspect.class);
        registry.registerBeanDefinition("paginationAspect", builder.getBeanDefinition());
    }

    /**
     * 初始化PageableScope实现方式
     * @param registry 注册表
     * @param attributes 配置信息
     */
    private void initializePageableScope(BeanDefinitionRegistry registry, AnnotationAttributes attributes) {
        // No null check is needed because the annotation's default always supplies a value.
        PageableScope.Impl scopeImpl = attributes.getEnum("scopeImpl");

        if (scopeImpl == PageableScope.Impl.DEFAULT) {
            // `DEFAULT` skips `setImpl`, so `PageableScope` keeps its current implementation.
            return;
        }

        PageableScope.setImpl(scopeImpl);
    }

    /**
     * 创建Dialect实例
     * @param dialectClass Dialect实例class
     * @return Dialect实例
     */
    private IDialect createDialectInstance(Class<? extends IDialect> dialectClass) {
        try {
            // Requires a no-argument constructor. For example, a dialect that only takes
            // parameters throws `NoSuchMethodException`, which is reported together with the class
            // name.
            return dialectClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Failed to create dialect instance: " + dialectClass.getName(), e);
        }
    }
}
