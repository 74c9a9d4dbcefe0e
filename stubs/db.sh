#!/usr/bin/env bash
# Stand-in for the company's SQL Server and the Fenix web service, for tests and runs on this
# machine. usage: stubs/db.sh [start|stop]
# start: installs MariaDB from Debian's packages if missing, starts mariadbd on 127.0.0.1:$DB_PORT,
# creates the app's user, loads stubs/sql/*.sql (databases Transportistas and ERP_CIE, reset on
# every start) and starts stubs/fenix_api.py on 127.0.0.1:$API_PORT. Running it again is harmless.
# env: DB_DIR (state dir)  DB_PORT  DB_USER  DB_PASS  API_PORT  LATEST_VERSION
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
DIR=${DB_DIR:-/tmp/fenixtex-db}; PORT=${DB_PORT:-3407}; API_PORT=${API_PORT:-3408}
U=${DB_USER:-fenix}; P=${DB_PASS:-fenix_pw}
LATEST_VERSION=${LATEST_VERSION:-$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$HERE/../src/main/AndroidManifest.xml")}
SOCK=$DIR/mysqld.sock; PIDF=$DIR/mysqld.pid; APIPIDF=$DIR/api.pid
cli() { mariadb --no-defaults --default-character-set=utf8mb4 -S "$SOCK" -uroot "$@"; }

stop_pid() { if [ -f "$1" ]; then pid=$(cat "$1"); kill "$pid" 2>/dev/null || true
  while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done; rm -f "$1"; fi; }
if [ "${1:-start}" = stop ]; then stop_pid "$APIPIDF"; stop_pid "$PIDF"; exit 0; fi

if ! command -v mariadbd >/dev/null; then   # install once; keep apt from starting its own server
  export DEBIAN_FRONTEND=noninteractive; pol=/usr/sbin/policy-rc.d; tmp=
  [ -e $pol ] || { printf '#!/bin/sh\nexit 101\n' > $pol; chmod +x $pol; tmp=1; }
  apt-get install -y -q --no-install-recommends mariadb-server mariadb-client >/dev/null ||
    { apt-get update -q >/dev/null && apt-get install -y -q --no-install-recommends mariadb-server mariadb-client >/dev/null; }
  [ -z "$tmp" ] || rm -f $pol
fi

mkdir -p "$DIR"; chown mysql:mysql "$DIR"
[ -d "$DIR/data/mysql" ] || mariadb-install-db --no-defaults --user=mysql --datadir="$DIR/data" \
  --auth-root-authentication-method=socket --skip-test-db >"$DIR/install.log" 2>&1
if ! cli -e 'SELECT 1' >/dev/null 2>&1; then
  mariadbd --no-defaults --user=mysql --datadir="$DIR/data" --socket="$SOCK" --pid-file="$PIDF" \
    --port="$PORT" --bind-address=127.0.0.1 --skip-name-resolve --log-error="$DIR/error.log" \
    --character-set-server=utf8mb4 --collation-server=utf8mb4_unicode_ci \
    --innodb-buffer-pool-size=64M --innodb-flush-log-at-trx-commit=2 </dev/null >/dev/null 2>&1 &
  for _ in $(seq 300); do cli -e 'SELECT 1' >/dev/null 2>&1 && break; sleep 0.1; done
  cli -e 'SELECT 1' >/dev/null || { tail -20 "$DIR/error.log"; exit 1; }
fi
cli -e "CREATE USER IF NOT EXISTS '$U'@'%' IDENTIFIED BY '$P'; ALTER USER '$U'@'%' IDENTIFIED BY '$P';
        GRANT ALL ON Transportistas.* TO '$U'@'%'; GRANT ALL ON ERP_CIE.* TO '$U'@'%';"
for f in "$HERE"/sql/*.sql; do cli < "$f"; done

stop_pid "$APIPIDF"
python3 "$HERE/fenix_api.py" "$API_PORT" "127.0.0.1:$PORT" Transportistas "$U" "$P" "$LATEST_VERSION" \
  </dev/null >"$DIR/api.log" 2>&1 &
echo $! > "$APIPIDF"
for _ in $(seq 100); do python3 -c "import urllib.request; urllib.request.urlopen('http://127.0.0.1:$API_PORT/fenix')" 2>/dev/null && break; sleep 0.1; done
echo "SQL Server stand-in ready on 127.0.0.1:$PORT (user $U), Fenix web service on http://127.0.0.1:$API_PORT/"
