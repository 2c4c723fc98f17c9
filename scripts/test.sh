#!/usr/bin/env bash
# Builds and deploys the app as start.sh does, runs every test against it, then stops both servers.
# Exits non-zero when a test fails.
source "$(dirname "$0")/env.sh"
trap 'wf_stop; db_stop' EXIT
"$ROOT/scripts/start.sh"
cd "$ROOT" && mvn -B test
