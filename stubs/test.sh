#!/usr/bin/env bash
# Builds and runs the tests with fresh stand-ins (token, certificate service) under Xvfb:
#   bash stubs/test.sh
set -euo pipefail
cd "$(dirname "$0")/.."
export STUB_STATE=${STUB_STATE:-/tmp/tool-stubs-test}
pkill -f "BccsServer.java serve" 2>/dev/null || true
rm -rf "$STUB_STATE" target/test-run
bash stubs/setup.sh
. stubs/env.sh
mkdir -p target/test-run
xvfb-run -a -s "-screen 0 1280x1024x24" dbus-run-session -- mvn -B test
