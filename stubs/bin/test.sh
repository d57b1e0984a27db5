#!/usr/bin/env bash
# Builds everything, starts the stand-in servers and runs every test under Xvfb; stops the servers after.
set -uo pipefail
cd "$(dirname "$0")/../.."
mvn -B -q -DskipTests install || exit 1
bash stubs/bin/prepare.sh || exit 1
bash stubs/bin/start-servers.sh || { bash stubs/bin/stop-servers.sh; exit 1; }
xvfb-run -a -s "-screen 0 1280x1024x24" mvn -B test
rc=$?
bash stubs/bin/stop-servers.sh
exit $rc
