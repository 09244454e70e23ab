#!/usr/bin/env bash
# Runs com.nornenix.wfw.frame on this machine: a private MariaDB, the stand-ins of stubs/, the tests.
#   ./run.sh db      MariaDB on 127.0.0.1:$DB_PORT (own datadir $DB_DIR), schemas siitframe/siitarct/siitcams loaded
#   ./run.sh stubs   builds and starts the stand-in server (stubs/) on localhost:$STUB_PORT
#   ./run.sh test    db + stubs, mvn -B verify, then stops what it started
#   ./run.sh start   db + stubs, then the service in the foreground
#   ./run.sh stop    stops MariaDB and the stand-in
set -euo pipefail
cd "$(dirname "$0")"

export DB_PORT=${DB_PORT:-13306} STUB_PORT=${STUB_PORT:-18080}
export DB_USER=${DB_USER:-wfw} DB_PASSWORD=${DB_PASSWORD:-wfw_pass}
DB_DIR=${DB_DIR:-/tmp/wfw-frame-db}
RUN_DIR=${RUN_DIR:-/tmp/wfw-frame-run}
SCHEMAS="siitframe siitarct siitcams"
CNF=$DB_DIR/my.cnf
SOCK=$DB_DIR/mysqld.sock

sql() { mysql --no-defaults --socket="$SOCK" -uroot "$@"; }
db_up() { [ -S "$SOCK" ] && mysqladmin --no-defaults --socket="$SOCK" -uroot --connect-timeout=2 ping >/dev/null 2>&1; }
stub_up() { [ "$(curl -s -o /dev/null -m 2 -w '%{http_code}' "http://localhost:$STUB_PORT/" || true)" != "000" ]; }

db() {
  if ! command -v mariadbd >/dev/null && ! command -v mysqld >/dev/null; then
    local SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo
    $SUDO apt-get update -q
    DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q mariadb-server
  fi
  local server; server=$(command -v mariadbd || command -v mysqld)
  local install; install=$(command -v mariadb-install-db || command -v mysql_install_db)
  if ! db_up; then
    mkdir -p "$DB_DIR/data"
    cat >"$CNF" <<EOF
[mysqld]
user=$(id -un)
datadir=$DB_DIR/data
socket=$SOCK
pid-file=$DB_DIR/mysqld.pid
log-error=$DB_DIR/mysqld.err
port=$DB_PORT
bind-address=127.0.0.1
lower_case_table_names=1
character-set-server=utf8mb4
collation-server=utf8mb4_bin
default-storage-engine=InnoDB
EOF
    if [ ! -d "$DB_DIR/data/mysql" ]; then
      echo "MariaDB: initialising $DB_DIR/data"
      "$install" --defaults-file="$CNF" --auth-root-authentication-method=normal --skip-test-db \
        >"$DB_DIR/install.log" 2>&1 || { cat "$DB_DIR/install.log"; exit 1; }
    fi
    echo "MariaDB: starting on 127.0.0.1:$DB_PORT"
    nohup "$server" --defaults-file="$CNF" >>"$DB_DIR/mysqld.out" 2>&1 &
    local pid=$! i
    for i in $(seq 60); do
      db_up && break
      kill -0 "$pid" 2>/dev/null || { tail -20 "$DB_DIR/mysqld.err" >&2; echo "MariaDB did not start" >&2; exit 1; }
      sleep 1
    done
    db_up || { echo "MariaDB did not answer within 60 s" >&2; exit 1; }
  fi
  [ "$(sql -N -e "SELECT @@lower_case_table_names")" = 1 ] \
    || { echo "$DB_DIR was initialised without lower_case_table_names=1: remove it and run again" >&2; exit 1; }
  local s f
  for s in $SCHEMAS; do
    sql -e "DROP DATABASE IF EXISTS $s; CREATE DATABASE $s CHARACTER SET utf8mb4 COLLATE utf8mb4_bin"
  done
  # anonymous users would shadow '$DB_USER'@'%' for connections from localhost
  sql -e "DELETE FROM mysql.global_priv WHERE User=''; FLUSH PRIVILEGES"
  sql -e "CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
          CREATE USER IF NOT EXISTS '$DB_USER'@'%' IDENTIFIED BY '$DB_PASSWORD';
          ALTER USER '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
          ALTER USER '$DB_USER'@'%' IDENTIFIED BY '$DB_PASSWORD';"
  for s in $SCHEMAS; do
    sql -e "GRANT ALL ON $s.* TO '$DB_USER'@'localhost'; GRANT ALL ON $s.* TO '$DB_USER'@'%'"
    sql "$s" <src/main/resources/db/schema.sql
    for f in stubs/data/*.sql; do
      if [ -f "$f" ]; then sql "$s" <"$f"; fi
    done
  done
  echo "MariaDB: schemas $SCHEMAS loaded (user $DB_USER)"
}

stubs() {
  if [ ! -f stubs/pom.xml ]; then
    echo "stubs/pom.xml not found: stand-in server not started"
    return 0
  fi
  if stub_up; then echo "stand-in: already answering on port $STUB_PORT"; return 0; fi
  mvn -q -B -f stubs/pom.xml package -DskipTests
  mkdir -p "$RUN_DIR"
  nohup java -jar stubs/target/wfw-stubs.jar --server.port="$STUB_PORT" >"$RUN_DIR/stubs.log" 2>&1 &
  local pid=$! i
  echo "$pid" >"$RUN_DIR/stubs.pid"
  for i in $(seq 90); do
    stub_up && { echo "stand-in: up on port $STUB_PORT (log $RUN_DIR/stubs.log)"; return 0; }
    kill -0 "$pid" 2>/dev/null || break
    sleep 1
  done
  tail -30 "$RUN_DIR/stubs.log" >&2
  echo "stand-in did not start" >&2
  exit 1
}

stop_db() {
  if db_up; then
    mysqladmin --no-defaults --socket="$SOCK" -uroot shutdown && echo "MariaDB: stopped"
  elif [ -f "$DB_DIR/mysqld.pid" ] && kill -0 "$(cat "$DB_DIR/mysqld.pid")" 2>/dev/null; then
    kill "$(cat "$DB_DIR/mysqld.pid")" && echo "MariaDB: stopped"
  fi
}

stop_stubs() {
  if [ -f "$RUN_DIR/stubs.pid" ]; then
    local pid; pid=$(cat "$RUN_DIR/stubs.pid")
    if kill -0 "$pid" 2>/dev/null; then kill "$pid" && echo "stand-in: stopped"; fi
    rm -f "$RUN_DIR/stubs.pid"
  fi
}

case "${1:-}" in
  db) db ;;
  stubs) stubs ;;
  test)
    started_db=0 started_stubs=0
    db_up || started_db=1
    stub_up || started_stubs=1
    trap '[ $started_stubs = 1 ] && stop_stubs; [ $started_db = 1 ] && stop_db' EXIT
    db
    stubs
    mvn -B verify ;;
  start)
    db
    stubs
    mvn -B -q package -DskipTests
    mkdir -p "$RUN_DIR/atomikos"
    java -Dcom.atomikos.icatch.log_base_dir="$RUN_DIR/atomikos" -jar target/frame-1.0.0.jar ;;
  stop)
    stop_stubs
    stop_db ;;
  *) echo "usage: $0 db|stubs|test|start|stop" >&2; exit 2 ;;
esac
