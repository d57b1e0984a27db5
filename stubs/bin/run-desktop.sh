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
# JavaFX goes on the module path, everything else on the class path (Smack's jars split a package, so they can't be modules)
CP="$(mvn -q -pl 002_org dependency:build-classpath -Dmdep.outputFile=/dev/stdout)" || exit 1
FX="$(tr ':' '\n' <<<"$CP" | grep '/org/openjfx/' | paste -sd: -)"
RUN="$ROOT/stubs/run"
ALSA_CONFIG_PATH="$RUN/alsa.conf" java --module-path "$FX" --add-modules javafx.controls,javafx.fxml,javafx.media \
	-cp "$ROOT/002_org/target/classes:$CP" -Djdk.net.hosts.file="$RUN/hosts" -Djava.library.path="$ROOT/stubs/pjsua2-engine/target/native" \
	-Djavax.net.ssl.trustStore="$RUN/truststore.p12" -Djavax.net.ssl.trustStoreType=PKCS12 -Djavax.net.ssl.trustStorePassword=changeit \
	-Djavax.net.ssl.keyStore="$RUN/keystore.p12" -Djavax.net.ssl.keyStoreType=PKCS12 -Djavax.net.ssl.keyStorePassword=changeit \
	org.lorrelin.com.mx.application.ApplicationMain
