#!/usr/bin/env bash
# Stops the stand-in servers that stubs/bin/start-servers.sh started (by their pid files).
STUBS="$(cd "$(dirname "$0")/.." && pwd)"
RUN="$STUBS/run"
for f in "$RUN/provider.pid" "$RUN/prosody/prosody.pid" "$RUN/prosody.runuser.pid"; do
	if [ -s "$f" ] && kill -0 "$(cat "$f")" 2>/dev/null; then
		pid="$(cat "$f")"
		kill "$pid"
		for i in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
		kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
	fi
	rm -f "$f"
done
exit 0
