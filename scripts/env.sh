# Shared settings and steps of start.sh, stop.sh and test.sh: installs and runs the real
# MariaDB (Debian's package, a private instance under target/) and WildFly (from Maven Central).
set -e
ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
PATH="$PATH:/usr/sbin:/usr/bin"
WF_VERSION=26.1.3.Final
DRIVER_VERSION=3.5.11
WF=$ROOT/target/wildfly-$WF_VERSION
DB=$ROOT/target/mariadb
SOCK=$DB/mariadb.sock
SQL="mariadb --no-defaults --socket=$SOCK -uroot"
MVN="mvn -B -q"
DEPS=org.apache.maven.plugins:maven-dependency-plugin:3.6.1

install_all() {
  if ! command -v mariadbd >/dev/null || ! command -v unzip >/dev/null || ! command -v curl >/dev/null; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server unzip curl >/dev/null
  fi
  if [ ! -d "$WF" ]; then
    $MVN $DEPS:copy -Dartifact=org.wildfly:wildfly-dist:$WF_VERSION:zip -DoutputDirectory="$ROOT/target"
    $MVN $DEPS:copy -Dartifact=org.mariadb.jdbc:mariadb-java-client:$DRIVER_VERSION -DoutputDirectory="$ROOT/target"
    unzip -q "$ROOT/target/wildfly-dist-$WF_VERSION.zip" -d "$ROOT/target/wf-tmp"
    mv "$ROOT/target/wf-tmp/wildfly-$WF_VERSION" "$WF" && rmdir "$ROOT/target/wf-tmp"
    echo "driver=$ROOT/target/mariadb-java-client-$DRIVER_VERSION.jar" >"$ROOT/target/wildfly.properties"
    "$WF/bin/jboss-cli.sh" --file="$ROOT/scripts/wildfly.cli" --properties="$ROOT/target/wildfly.properties" >/dev/null
  fi
}

db_ping() {
  mariadb-admin --no-defaults --socket="$SOCK" -uroot ping >/dev/null 2>&1
}

db_start() {
  if [ ! -d "$DB/data" ]; then
    mkdir -p "$DB"
    mariadb-install-db --no-defaults --datadir="$DB/data" --user="$(id -un)" \
      --auth-root-authentication-method=normal --skip-test-db >"$DB/install.log"
  fi
  if ! db_ping; then
    mariadbd --no-defaults --datadir="$DB/data" --socket="$SOCK" --pid-file="$DB/mariadb.pid" \
      --port=3306 --bind-address=127.0.0.1 --lower-case-table-names=1 --user="$(id -un)" \
      >"$DB/mariadb.log" 2>&1 &
    for i in $(seq 60); do
      db_ping && break; sleep 1
    done
  fi
  if ! $SQL -e "USE FanTango" 2>/dev/null; then
    $SQL <"$ROOT/src/main/sql/fantango.sql"
    $SQL -e "CREATE USER IF NOT EXISTS 'fantango'@'%' IDENTIFIED BY 'fantango';
             GRANT ALL ON FanTango.* TO 'fantango'@'%';"
  fi
}

db_stop() {
  mariadb-admin --no-defaults --socket="$SOCK" -uroot shutdown 2>/dev/null || true
}

wf_start() {
  wf_stop
  rm -f "$WF"/standalone/deployments/movie.war.*
  cp "$ROOT/target/movie.war" "$WF/standalone/deployments/movie.war"
  "$WF/bin/standalone.sh" -b 127.0.0.1 >"$ROOT/target/wildfly.log" 2>&1 &
  for i in $(seq 120); do
    [ -e "$WF/standalone/deployments/movie.war.deployed" ] && return 0
    [ -e "$WF/standalone/deployments/movie.war.failed" ] && break
    sleep 1
  done
  echo "movie.war did not deploy; see target/wildfly.log" >&2
  return 1
}

wf_stop() {
  "$WF/bin/jboss-cli.sh" --connect --command=:shutdown >/dev/null 2>&1 || true
  for i in $(seq 30); do
    curl -s -o /dev/null http://127.0.0.1:8080/ || return 0; sleep 1
  done
}
