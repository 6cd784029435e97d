#!/usr/bin/env bash
# Installs Debian's mariadb-server where it is missing, starts it, creates the jwdf database and
# its user (jwdf/jwdf, as config/dbconfig.xml names them) and loads src/main/sql/jwdf.sql, which
# drops and recreates every table with its seed data: when the database has no tables yet, or
# always with --reset (the tests need the seed data as it ships).
set -euo pipefail
cd "$(dirname "$0")/.."
SUDO=""
[ "$(id -u)" = 0 ] || SUDO=sudo

if [ ! -x /usr/sbin/mariadbd ]; then
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq mariadb-server >/dev/null
fi

if ! $SUDO mysqladmin ping --silent >/dev/null 2>&1; then
  $SUDO service mariadb start >/dev/null 2>&1 || true
  for i in $(seq 1 30); do
    $SUDO mysqladmin ping --silent >/dev/null 2>&1 && break
    sleep 1
  done
fi

$SUDO mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS jwdf DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'jwdf'@'localhost' IDENTIFIED BY 'jwdf';
CREATE USER IF NOT EXISTS 'jwdf'@'127.0.0.1' IDENTIFIED BY 'jwdf';
GRANT ALL PRIVILEGES ON jwdf.* TO 'jwdf'@'localhost';
GRANT ALL PRIVILEGES ON jwdf.* TO 'jwdf'@'127.0.0.1';
SQL
if [ "${1:-}" = "--reset" ] || [ -z "$($SUDO mysql -uroot -N -e 'SHOW TABLES' jwdf)" ]; then
  $SUDO mysql -uroot --default-character-set=utf8mb4 jwdf < src/main/sql/jwdf.sql
fi
echo "jwdf database ready"
