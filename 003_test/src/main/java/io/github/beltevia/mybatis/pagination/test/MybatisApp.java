/*
 * Boots the Spring application from this class, so scanning and auto-configuration start in this
 * package.
 */
package io.github.beltevia.mybatis.pagination.test;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class MybatisApp {

  public static void main(String[] args) {
    SpringApplication.run(MybatisApp.class, args);
  }
}
