package io.github.beltevia.mybatis.pagination.test.config;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * The double-star pattern registers interfaces in any package named mapper under
 * io.github.beltevia. Aspect proxies are enabled so aspects can wrap those beans.
 */
@Configuration
@EnableAspectJAutoProxy
@MapperScan({"io.github.beltevia.**.mapper"})
public class MybatisConfig {

}
