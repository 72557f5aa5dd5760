#!/usr/bin/env bash
# Makes what the tests need to reach stubs/server.py under the app's own host name: a hosts file
# that maps Webservices' host to 127.0.0.1, and a self-signed certificate with a trust store.
set -euo pipefail
D=$PWD/target/stub
host=$(sed -n 's|.*IP_URL = "https://\([^/]*\)/.*|\1|p' src/main/java/co/com/syretro/superagil/Webservices/Webservices.java)
rm -rf "$D"
mkdir -p "$D"
echo "127.0.0.1 $host" > "$D/hosts"
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=$host" -addext "subjectAltName=DNS:$host" \
    -keyout "$D/key.pem" -out "$D/cert.pem" 2>/dev/null
keytool -importcert -noprompt -alias stub -file "$D/cert.pem" -keystore "$D/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null
