create table t_demo (id int primary key, name varchar(50), amount int);
insert into t_demo values (1, 'a', 10), (2, 'b', 20), (3, 'c', 30);
