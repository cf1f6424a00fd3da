#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate (target/stand-in/keystore.p12) and the trust store that the
# test JVM uses (target/stand-in/truststore.p12), for localhost, 127.0.0.1 and every host name in stubs/server/hosts.
set -e
cd "$(dirname "$0")/../.."
out=target/stand-in
mkdir -p "$out"
san="dns:localhost,ip:127.0.0.1"
for h in $(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) print $i}' stubs/server/hosts | sort -u); do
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
