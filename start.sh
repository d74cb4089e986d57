#!/usr/bin/env bash
# Starts the app in its host (Robolectric) against the results server's stand-in (stubs/).
# usage: ./start.sh [data-folder] [seconds] [actions]   e.g. ./start.sh stubs/data 10 click:replayButton,wait:120
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.data="$(realpath "${1:-stubs/data}")" -Dstart.seconds="${2:-10}" -Dstart.actions="${3:-}" \
  -Dstart.screenshot="$PWD/start.png"
