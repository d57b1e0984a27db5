#!/usr/bin/env bash
# Starts the stand-in servers in the background: Prosody (chat, 5222) and the provider program (HTTPS 443, HTTP 80,
# SIP TLS 5061 / UDP 5060; log in stubs/run/provider.log). Run stubs/bin/prepare.sh first. Waits until all ports answer.
set -uo pipefail
STUBS="$(cd "$(dirname "$0")/.." && pwd)"
RUN="$STUBS/run"
alive() { [ -s "$1" ] && kill -0 "$(cat "$1")" 2>/dev/null; }
taken() { ss -Hltn "sport = :$1" | grep -q . && echo "port $1 is taken by another program (e.g. the system's prosody: service prosody stop)" >&2; }

if ! alive "$RUN/prosody/prosody.pid"; then
	taken 5222 && exit 1
	runuser -u prosody -- prosody --config "$STUBS/prosody/prosody.cfg.lua" -F >"$RUN/prosody/console.log" 2>&1 &
	echo $! >"$RUN/prosody.runuser.pid"
fi
if ! alive "$RUN/provider.pid"; then
	taken 443 || taken 80 || taken 5061 || true
	java -Djdk.net.hosts.file="$RUN/hosts" \
		-Djavax.net.ssl.keyStore="$RUN/keystore.p12" -Djavax.net.ssl.keyStoreType=PKCS12 -Djavax.net.ssl.keyStorePassword=changeit \
		-Djavax.net.ssl.trustStore="$RUN/truststore.p12" -Djavax.net.ssl.trustStoreType=PKCS12 -Djavax.net.ssl.trustStorePassword=changeit \
		-jar "$STUBS/provider/target/provider-1.0-SNAPSHOT.jar" "$STUBS/provider/data.json" "$STUBS/prosody/prosody.cfg.lua" \
		>"$RUN/provider.log" 2>&1 &
	echo $! >"$RUN/provider.pid"
fi

for i in $(seq 1 60); do
	missing=""
	for p in 443 80 5061 5222; do
		ss -Hltn "sport = :$p" | grep -q . || missing="$missing tcp/$p"
	done
	ss -Hlun "sport = :5060" | grep -q . || missing="$missing udp/5060"
	[ -z "$missing" ] && { echo "stand-in servers are up (log: $RUN/provider.log, $RUN/prosody/)"; exit 0; }
	alive "$RUN/provider.pid" || break
	sleep 1
done
echo "stand-in servers did not start:$missing (see $RUN/provider.log, $RUN/prosody/console.log)" >&2
exit 1
