#!/usr/bin/env bash
# Build step: writes the JVM hosts file that points the stand-in's hosts at its loopback address
# ($1, default 127.0.0.1) and a certificate for them, with a trust store that holds it.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$here/../../target/standin
ip=${1:-127.0.0.1}
mkdir -p "$out"
hosts=$(grep -v '^#' "$here/hosts.txt" | grep .)
{ echo "$ip localhost"; for h in $hosts; do echo "$ip $h"; done; } > "$out/hosts"
if [ ! -f "$out/server.p12" ] || [ "$here/hosts.txt" -nt "$out/server.p12" ]; then
  rm -f "$out/server.p12" "$out/trust.p12" "$out/server.crt"
  san="dns:localhost,ip:127.0.0.1"
  for h in $hosts; do san="$san,dns:$h,dns:*.$h"; done
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass standin -keypass standin >/dev/null 2>&1
  keytool -exportcert -alias standin -keystore "$out/server.p12" -storepass standin -file "$out/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias standin -file "$out/server.crt" -keystore "$out/trust.p12" \
    -storetype PKCS12 -storepass standin >/dev/null 2>&1
fi
