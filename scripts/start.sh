#!/usr/bin/env bash
# Builds the app, installs what is missing, starts MariaDB and WildFly and deploys movie.war.
# Stop both with scripts/stop.sh.
source "$(dirname "$0")/env.sh"
$MVN -DskipTests package
install_all
db_start
wf_start
echo "FanTango runs at http://localhost:8080/movie/ (stop it with scripts/stop.sh)"
