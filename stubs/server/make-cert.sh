#!/bin/sh
# Makes the server stand-in's certificate for every host in ./hosts (keystore.jks) and a trust
# store holding it (truststore.jks), password changeit. Skips the work when both are up to date.
cd "$(dirname "$0")" || exit 1
[ keystore.jks -nt hosts ] && [ truststore.jks -nt keystore.jks ] && exit 0
rm -f keystore.jks truststore.jks stub.cer
SAN=$(grep -v '^#' hosts | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=gamesdk.example \
  -ext "san=$SAN,ip:127.0.0.1" -keystore keystore.jks -storetype JKS -storepass changeit -keypass changeit -noprompt >/dev/null 2>&1 || { echo 'make-cert: keytool failed'; exit 1; }
keytool -exportcert -alias stub -keystore keystore.jks -storepass changeit -file stub.cer >/dev/null 2>&1 || exit 1
keytool -importcert -alias stub -file stub.cer -keystore truststore.jks -storetype JKS -storepass changeit -noprompt >/dev/null 2>&1 || exit 1
rm -f stub.cer
