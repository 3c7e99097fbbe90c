#!/usr/bin/env bash
# Build step: makes the stand-in server's HTTPS certificate with the JDK's keytool, for every host in stubs/hosts.
# Writes <out>/standin.jks (the server's key) and <out>/standin-trust.jks (given to the app's JVM as its trust store).
set -euo pipefail
hosts="$(dirname "$0")/../hosts"; out="$1"
[ "$out/standin-trust.jks" -nt "$hosts" ] && exit 0
mkdir -p "$out"; rm -f "$out/standin.jks" "$out/standin-trust.jks" "$out/standin.cer"
san=$(awk '!/^#/ && NF {printf "%sdns:%s", sep, $2; sep=","}' "$hosts"),ip:127.0.0.1
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=$san" -keystore "$out/standin.jks" -storepass changeit -keypass changeit
keytool -exportcert -alias standin -keystore "$out/standin.jks" -storepass changeit -file "$out/standin.cer"
keytool -importcert -noprompt -alias standin -file "$out/standin.cer" -keystore "$out/standin-trust.jks" -storepass changeit
