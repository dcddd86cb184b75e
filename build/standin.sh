#!/usr/bin/env bash
# Settings that point the app's backend hosts at the server stand-in on this machine: a hosts file for
# -Djdk.net.hosts.file, a self-signed certificate for those names (made here, nothing binary is committed)
# and a trust store holding it for -Djavax.net.ssl.trustStore.
# Usage: standin.sh <dir>
set -euo pipefail
dir=$1
hosts="gateway.example proxy.example proxy-api.example report-proxy.example download.example"
mkdir -p "$dir"
echo "127.0.0.1 $hosts" > "$dir/hosts"
[ -e "$dir/trust.p12" ] && exit 0
san=$(printf 'dns:%s,' $hosts)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=gateway.example \
    -ext "SAN=${san%,}" -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias standin -keystore "$dir/server.p12" -storepass changeit -file "$dir/standin.crt"
keytool -importcert -noprompt -alias standin -file "$dir/standin.crt" -keystore "$dir/trust.p12" \
    -storetype PKCS12 -storepass changeit
