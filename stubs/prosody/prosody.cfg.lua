-- Stand-in chat server (chatserver.example): configuration for Debian's Prosody, started by stubs/bin/start-servers.sh.
-- Paths derive from this file's folder (Prosody sets CFG_CONFIGDIR to it); run-time files live in stubs/run/.
local run = CFG_CONFIGDIR .. "/../run"

pidfile = run .. "/prosody/prosody.pid"
data_path = run .. "/prosody/data"
log = { info = run .. "/prosody/prosody.log" }
interfaces = { "127.0.0.1" }
certificates = run .. "/certs"
c2s_ports = { 5222 }

modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "vcard", "groups", "posix" }
modules_disabled = { "s2s" }

authentication = "internal_hashed"
c2s_require_encryption = true
allow_unencrypted_plain_auth = false

-- shared roster: every directory number, so each user sees the others and their presence
groups_file = CFG_CONFIGDIR .. "/groups.txt"

VirtualHost "chatserver.example"
	ssl = {
		certificate = run .. "/certs/prosody.crt"; -- leaf + CA
		key = run .. "/certs/prosody.key";
	}
