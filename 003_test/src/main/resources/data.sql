INSERT INTO T_USER (id, user_name, age) VALUES (1, 'alice', 30);
INSERT INTO T_USER (id, user_name, age) VALUES (2, 'Bob', 25);
INSERT INTO T_USER (id, user_name, age) VALUES (3, 'carol', NULL);
INSERT INTO T_USER (id, user_name, age) VALUES (4, 'Dave', 41);
INSERT INTO T_USER (id, user_name, age) VALUES (5, 'eve', 22);
