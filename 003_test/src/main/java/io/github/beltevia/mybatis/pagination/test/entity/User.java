package io.github.beltevia.mybatis.pagination.test.entity;

import lombok.Data;

/**
 * One row of T_USER; age may be null.
 */
@Data
public class User {

  private Long id;

  private String userName;

  /**
   * Integer rather than int, so a null age maps as null and not 0.
   */
  private Integer age;
}
