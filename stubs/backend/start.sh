#!/bin/bash
# Starts the local Parse backend on 127.0.0.1 and loads its seed data; safe to run again.
# PostgreSQL 15 (Debian) on port 54329, cluster in data/pg, log postgres.log;
# parse-server on port 1337 (http://127.0.0.1:1337/parse), log parse-server.log.
set -e
cd "$(dirname "$0")"
HERE=$(pwd)
PGBIN=/usr/lib/postgresql/15/bin
PGPORT=54329
PGDATA=$HERE/data/pg
PGSOCK=$HERE/data/run
HEALTH=http://127.0.0.1:1337/parse/health

# initdb refuses root: the cluster belongs to user postgres.
as_postgres() {
  if [ "$(id -u)" = 0 ]; then su postgres -c "$1"; else bash -c "$1"; fi
}

mkdir -p "$HERE/data" "$PGSOCK"
touch "$HERE/postgres.log"
if [ "$(id -u)" = 0 ]; then chown postgres: "$PGSOCK" "$HERE/postgres.log"; fi

if [ ! -f "$PGDATA/PG_VERSION" ]; then
  mkdir -p "$PGDATA"
  if [ "$(id -u)" = 0 ]; then chown postgres: "$PGDATA"; fi
  as_postgres "$PGBIN/initdb -D '$PGDATA' -U postgres --auth=trust -E UTF8 --locale=C.UTF-8"
fi

if ! as_postgres "$PGBIN/pg_ctl -D '$PGDATA' status" > /dev/null; then
  as_postgres "$PGBIN/pg_ctl -D '$PGDATA' -l '$HERE/postgres.log' -w -o \"-p $PGPORT -k '$PGSOCK' -c listen_addresses=127.0.0.1\" start"
fi

if [ -z "$($PGBIN/psql -h 127.0.0.1 -p $PGPORT -U postgres -tAc "select 1 from pg_database where datname = 'parse'")" ]; then
  $PGBIN/createdb -h 127.0.0.1 -p $PGPORT -U postgres parse
fi

# files that seed rows point to (files/), where the files adapter serves them from (data/files/)
mkdir -p "$HERE/data/files"
cp -n "$HERE"/files/* "$HERE/data/files/"

if [ ! -d node_modules ]; then
  npm ci --no-audit --no-fund
fi

if ! curl -sf "$HEALTH" > /dev/null; then
  setsid nohup node index.js >> "$HERE/parse-server.log" 2>&1 < /dev/null &
  echo $! > "$HERE/data/parse-server.pid"
  for i in $(seq 1 60); do
    curl -sf "$HEALTH" > /dev/null && break
    sleep 1
  done
fi
echo "parse-server health: $(curl -sS "$HEALTH")"
curl -sf "$HEALTH" > /dev/null

node seed.js
