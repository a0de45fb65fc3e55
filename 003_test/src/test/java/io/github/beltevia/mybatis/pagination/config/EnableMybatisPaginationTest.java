/*
 * Boots an in-memory H2 application where paging can only come from @EnableMybatisPagination on
 * the nested configuration. It then checks that a mapper method returning Page still gets both a
 * limited content query and a total count.
 */
package io.github.beltevia.mybatis.pagination.config;

import static org.assertj.core.api.Assertions.assertThat;

import io.github.beltevia.mybatis.pagination.dialect.H2Dialect;
import io.github.beltevia.mybatis.pagination.scope.PageableScope;
import io.github.beltevia.mybatis.pagination.test.config.MybatisConfig;
import io.github.beltevia.mybatis.pagination.test.entity.User;
import io.github.beltevia.mybatis.pagination.test.mapper.UserMapper;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

/**
 * The starter turned on by the annotation alone: the property that enables the auto-configuration
 * is off.
 */
@SpringBootTest(properties = {"mybatis.pagination.enabled=false", "spring.datasource.url=jdbc:h2:mem:annotation"})
class EnableMybatisPaginationTest {

  // The annotation picks the H2 dialect, turns the aspect on and uses the thread-local scope.
  // MybatisConfig is imported next to it.
  @SpringBootConfiguration
  @EnableAutoConfiguration
  @Import(MybatisConfig.class)
  @EnableMybatisPagination(dialect = H2Dialect.class, enableAspect = true, scopeImpl = PageableScope.Impl.THREAD_LOCAL)
  static class AnnotatedApp {
  }

  @Autowired
  private UserMapper userMapper;

  @Test
  void annotationAlonePagesUserPage() {
    // Index 1 of size 2 covers the third and fourth of the five rows. Two rows come back, while
    // the total still reports all five.
    Page<User> page = userMapper.userPage(PageRequest.of(1, 2));
    assertThat(page.getContent()).hasSize(2);
    assertThat(page.getTotalElements()).isEqualTo(5);
  }
}
