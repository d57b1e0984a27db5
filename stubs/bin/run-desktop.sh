#!/usr/bin/env bash
# Starts the desktop softphone with everything it needs from stubs/: builds what is missing, prepares certificates,
# hosts file and the null sound device, starts the stand-in servers, runs the program and stops the servers when it ends.
set -uo pipefail
ROOT="$(cd "$(dirname "$0")/../.." && pwd)"
cd "$ROOT"
if ! ls stubs/provider/target/provider-*.jar 002_org/target/softphone-desktop-*.jar stubs/pjsua2-engine/target/native/libpjsua2.so >/dev/null 2>&1; then
	mvn -q -DskipTests install || exit 1
fi
bash stubs/bin/prepare.sh || exit 1
bash stubs/bin/start-servers.sh || { bash stubs/bin/stop-servers.sh; exit 1; }
trap 'bash stubs/bin/stop-servers.sh' EXIT
# the hosts file, CA, key store and library path are set in 002_org/pom.xml (javafx-maven-plugin options)
ALSA_CONFIG_PATH="$ROOT/stubs/run/alsa.conf" mvn -q -pl 002_org javafx:run
