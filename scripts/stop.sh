#!/usr/bin/env bash
# Stops WildFly and MariaDB started by start.sh or test.sh.
source "$(dirname "$0")/env.sh"
wf_stop
db_stop
