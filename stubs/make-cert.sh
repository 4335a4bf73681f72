#!/usr/bin/env bash
# Run by the build (and before starting the DONKI stand-in by hand): makes the stand-in's throw-away key pair
# for api.nasa.gov (target/donki/server.p12), a trust store holding its certificate (target/donki/trust.p12)
# and a JVM hosts file that points api.nasa.gov at this machine (target/donki/hosts). Nothing here is committed.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=target/donki
[ -f "$dir/trust.p12" ] && [ -f "$dir/hosts" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/trust.p12" "$dir/server.cer"
keytool -genkeypair -alias donki -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.nasa.gov \
  -ext SAN=dns:api.nasa.gov -keystore "$dir/server.p12" -storetype PKCS12 -storepass standin -noprompt
keytool -exportcert -alias donki -keystore "$dir/server.p12" -storepass standin -file "$dir/server.cer"
keytool -importcert -alias donki -file "$dir/server.cer" -keystore "$dir/trust.p12" -storetype PKCS12 \
  -storepass standin -noprompt
printf '127.0.0.1 api.nasa.gov\n127.0.0.1 localhost\n' > "$dir/hosts"
