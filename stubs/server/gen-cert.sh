#!/usr/bin/env bash
# For test runs of the stand-in server (target/stand-in/):
# - hosts: stubs/server/hosts with 127.0.0.1 replaced by a loopback address of this checkout (127.a.b.1, from its path),
#   so that runs in two checkouts on one machine don't answer each other's requests; "stand-in.local" names it too.
# - keystore.p12: the server's self-signed certificate for localhost, that address and every host name in the file;
#   truststore.p12: that certificate, which the test JVM trusts (-Djavax.net.ssl.trustStore).
set -e
cd "$(dirname "$0")/../.."
out=target/stand-in
mkdir -p "$out"
sum=$(printf '%s' "$PWD" | cksum | cut -d' ' -f1)
addr="127.$(( sum % 200 + 20 )).$(( sum / 200 % 250 + 1 )).1"
{ echo "127.0.0.1 localhost"; echo "$addr stand-in.local"
  awk -v a="$addr" '!/^#/ && NF>1 && $1=="127.0.0.1" {for (i=2;i<=NF;i++) if ($i!="localhost") print a, $i}' stubs/server/hosts
} > "$out/hosts"
san="dns:localhost,ip:127.0.0.1,ip:$addr"
for h in $(awk 'NF>1 {for (i=2;i<=NF;i++) print $i}' "$out/hosts" | sort -u); do
  [ "$h" = localhost ] || san="$san,dns:$h"
done
if [ -f "$out/keystore.p12" ] && [ "$(cat "$out/san" 2>/dev/null)" = "$san" ]; then exit 0; fi
rm -f "$out/keystore.p12" "$out/truststore.p12" "$out/stand-in.crt"
keytool -genkeypair -noprompt -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" \
  -ext "san=$san" -keystore "$out/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias stand-in -keystore "$out/keystore.p12" -storepass changeit -rfc -file "$out/stand-in.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias stand-in -file "$out/stand-in.crt" -keystore "$out/truststore.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null 2>&1
echo "$san" > "$out/san"
