#!/usr/bin/env bash
# Prepares the stand-ins' run-time files in stubs/run (idempotent): a throwaway CA and one server certificate for every
# stand-in name, Java trust/key stores, Prosody's certificate and data folder, the hosts file, the null ALSA device,
# and the data file's chat users in Prosody. Needs openssl, keytool, prosody and the built provider jar.
set -euo pipefail
STUBS="$(cd "$(dirname "$0")/.." && pwd)"
RUN="$STUBS/run"
CERTS="$RUN/certs"
NAMES="calls.provider.example settings.example appserver.example symphony.example api.example updates.example chatserver.example sip.provider.example pbx.example"
mkdir -p "$CERTS" "$RUN/prosody/data"

# CA and server certificate (made again only when missing)
if [ ! -s "$CERTS/ca.crt" ] || [ ! -s "$CERTS/server.crt" ]; then
	rm -f "$CERTS"/* "$RUN/truststore.p12" "$RUN/keystore.p12"
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=Stand-in test CA" -keyout "$CERTS/ca.key" \
		-out "$CERTS/ca.crt" -addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,keyCertSign,cRLSign" 2>/dev/null
	openssl req -newkey rsa:2048 -nodes -subj "/CN=calls.provider.example" -keyout "$CERTS/server.key" -out "$CERTS/server.csr" 2>/dev/null
	SAN="$(for n in $NAMES localhost; do printf 'DNS:%s,' "$n"; done)IP:127.0.0.1"
	printf 'subjectAltName=%s\nbasicConstraints=CA:FALSE\nkeyUsage=digitalSignature,keyEncipherment\nextendedKeyUsage=serverAuth,clientAuth\n' \
		"$SAN" >"$CERTS/server.ext"
	openssl x509 -req -in "$CERTS/server.csr" -CA "$CERTS/ca.crt" -CAkey "$CERTS/ca.key" -CAcreateserial -days 825 \
		-extfile "$CERTS/server.ext" -out "$CERTS/server.crt" 2>/dev/null
fi
[ -s "$RUN/truststore.p12" ] || keytool -importcert -noprompt -alias stand-in-ca -file "$CERTS/ca.crt" \
	-keystore "$RUN/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
[ -s "$RUN/keystore.p12" ] || openssl pkcs12 -export -name server -in "$CERTS/server.crt" -inkey "$CERTS/server.key" \
	-certfile "$CERTS/ca.crt" -out "$RUN/keystore.p12" -passout pass:changeit

# Prosody: certificate file (leaf + CA), key, data folder owned by the prosody user
cat "$CERTS/server.crt" "$CERTS/ca.crt" >"$CERTS/prosody.crt"
cp "$CERTS/server.key" "$CERTS/prosody.key"
chown prosody:prosody "$CERTS/prosody.crt" "$CERTS/prosody.key"
chmod 600 "$CERTS/prosody.key"
chown -R prosody:prosody "$RUN/prosody"

# hosts file for -Djdk.net.hosts.file: the stand-in names on this machine; the machine's own name on its first
# global IPv4 address (a NIC with a hardware address), 127.0.0.1 when it has none
IP="$(ip -4 -o addr show scope global 2>/dev/null | awk '{ sub("/.*", "", $4); print $4; exit }')"
{
	echo "127.0.0.1 localhost $NAMES"
	echo "${IP:-127.0.0.1} $(hostname)"
} >"$RUN/hosts"

# null sound device (ALSA_CONFIG_PATH)
printf '</usr/share/alsa/alsa.conf>\npcm.!default { type null }\nctl.!default { type hw card 0 }\n' >"$RUN/alsa.conf"

# the data file's chat users (the app creates or updates them again through xmpp_task.php at each sign-in)
JAR="$STUBS/provider/target/provider-1.0-SNAPSHOT.jar"
if [ ! -s "$RUN/prosody/users.done" ] || [ "$STUBS/provider/data.json" -nt "$RUN/prosody/users.done" ]; then
	java -jar "$JAR" --chat-users "$STUBS/provider/data.json" | while read -r user pass; do
		prosodyctl --config "$STUBS/prosody/prosody.cfg.lua" register "$user" chatserver.example "$pass" </dev/null >/dev/null
	done
	date >"$RUN/prosody/users.done"
fi
