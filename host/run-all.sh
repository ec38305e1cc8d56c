#!/usr/bin/env bash
# Starts the stub SCM server (port STUB_PORT, default 9090) in the background, then the workbench (host/start.sh).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile exec:java -Dexec.mainClass=stub.ScmStubServer -Dexec.classpathScope=test \
  -Dexec.args="--port ${STUB_PORT:-9090} --user USER1 --password secret" &
STUB=$!
trap 'kill $STUB 2>/dev/null' EXIT
host/start.sh "$@"
