#!/usr/bin/env bash
# Starts the program from the repository root with the stand-ins up: bash stubs/start.sh [MainClass]
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/setup.sh
. stubs/env.sh
mvn -B -q compile
exec dbus-run-session -- java --add-modules jdk.crypto.cryptoki \
  --add-exports jdk.crypto.cryptoki/sun.security.pkcs11=ALL-UNNAMED \
  --add-exports jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED \
  -cp "target/classes:$(cat "$STUB_STATE/classpath")" "${1:-com.tool.ToolCapCtsBCCS}"
