#!/usr/bin/env bash
# Runs a command with PostgreSQL and the stand-in Parse server (http://127.0.0.1:1337/parse) up,
# installing what is missing first; stops what it started and exits with the command's exit code.
# Usage: scripts/with-server.sh COMMAND [ARGS...]   (e.g. scripts/with-server.sh sleep infinity)
set -u
[ $# -gt 0 ] || { echo "usage: $0 COMMAND [ARGS...]" >&2; exit 2; }
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
SRV="$ROOT/stubs/parse-server"
LOG="$SRV/logs/server.log"
healthy() { curl -s --max-time 2 http://127.0.0.1:1337/parse/health | grep -q '"status":"ok"'; }
as_pg() { (cd / && if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else sudo -u postgres "$@"; fi); }

# 1. Install what is missing.
if ! command -v aapt >/dev/null || ! command -v curl >/dev/null || ! command -v npm >/dev/null \
   || [ ! -f /usr/share/android-framework-res/framework-res.apk ] \
   || ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  pkgs="postgresql aapt android-framework-res curl"
  command -v npm >/dev/null || pkgs="$pkgs nodejs npm"
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y $pkgs || exit 1
fi
[ -d "$SRV/node_modules" ] || (cd "$SRV" && npm ci --no-audit --no-fund >&2) || exit 1

SERVER_PID= PG_STARTED=
cleanup() {
  if [ -n "$SERVER_PID" ]; then kill "$SERVER_PID" 2>/dev/null; wait "$SERVER_PID" 2>/dev/null; fi
  if [ -n "$PG_STARTED" ]; then pg_ctlcluster "$PG_STARTED" main stop; fi
}
trap cleanup EXIT
trap 'exit 130' INT TERM

if ! healthy; then
  # 2. PostgreSQL: create the cluster if absent, start it if stopped.
  if ! pg_isready -q -h 127.0.0.1 -p 5432; then
    PGV="$(ls /usr/lib/postgresql | sort -V | tail -1)"
    [ -d "/etc/postgresql/$PGV/main" ] || pg_createcluster "$PGV" main >&2 || exit 1
    pg_ctlcluster "$PGV" main start || exit 1
    PG_STARTED="$PGV"
    for _ in $(seq 30); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 1; done
  fi
  as_pg psql -qtAX -c "SELECT 1 FROM pg_roles WHERE rolname='parse'" | grep -q 1 \
    || as_pg psql -q -c "CREATE ROLE parse LOGIN PASSWORD 'parse'" || exit 1
  as_pg psql -qtAX -c "SELECT 1 FROM pg_database WHERE datname='parse'" | grep -q 1 \
    || as_pg createdb -O parse parse || exit 1

  # 3. The stand-in server, in the background; wait (at most 90 s) until it is healthy.
  mkdir -p "$SRV/logs"
  (cd "$SRV" && exec node index.js) >"$LOG" 2>&1 &
  SERVER_PID=$!
  for _ in $(seq 90); do
    healthy && break
    kill -0 "$SERVER_PID" 2>/dev/null || break
    sleep 1
  done
  healthy || { echo "stand-in Parse server did not start; end of $LOG:" >&2; tail -20 "$LOG" >&2; exit 1; }
fi

# 4. The command.
"$@"
rc=$?
exit "$rc"
