#!/usr/bin/env bash
# Starts MariaDB if it is not running, creates the database and its user from db/db.properties,
# loads db/schema.sql, which holds the forms user test/test.
# Usage (as root, from anywhere): bash db/setup.sh
set -eu
cd "$(dirname "$0")"
setting() { sed -n "s/^$1=//p" db.properties; }
url=$(setting url); dbuser=$(setting user); dbpass=$(setting password)
db=${url##*/}

if ! mariadb-admin ping >/dev/null 2>&1; then
	service mariadb start >/dev/null 2>&1 || {
		mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
		mysqld_safe >/dev/null 2>&1 &
	}
	for i in $(seq 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$db\` CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$dbuser'@'localhost' IDENTIFIED BY '$dbpass';
CREATE USER IF NOT EXISTS '$dbuser'@'127.0.0.1' IDENTIFIED BY '$dbpass';
GRANT ALL ON \`$db\`.* TO '$dbuser'@'localhost';
GRANT ALL ON \`$db\`.* TO '$dbuser'@'127.0.0.1';
SQL
mariadb "$db" < schema.sql
echo "MariaDB ready: database $db"
