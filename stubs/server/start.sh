#!/bin/sh
# Stand-in for the conference API server that the app calls: starts stubs/server/server.py in
# the background on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, for each host in hosts) and
# returns once both ports answer. Does nothing if they already answer. Needs root (ports < 1024),
# python3, and keytool + openssl the first time (to make the certificate).
#
# For the JVM (surefire argLine and the app start), paths relative to the project root:
#   -Djdk.net.hosts.file=stubs/server/hosts
#   -Djavax.net.ssl.trustStore=stubs/server/.run/trust.p12
#   -Djavax.net.ssl.trustStorePassword=changeit
# Server output: stubs/server/.run/server.log

set -e
DIR="$(cd "$(dirname "$0")" && pwd)"
RUN="$DIR/.run"
PASS=changeit
# another loopback address (with a hosts file naming it) lets a second server run beside this one
ADDR=${STUB_ADDR:-127.0.0.1}

# true when both ports give an HTTP answer
answers() {
	ADDR=$ADDR python3 - <<'EOF' 2>/dev/null
import os, ssl, sys, urllib.request, urllib.error
ctx = ssl._create_unverified_context()
addr = os.environ["ADDR"]
for url in ("http://%s/api/app/menu" % addr, "https://%s/api/app/menu" % addr):
	try:
		urllib.request.urlopen(url, timeout=2, context=ctx if url.startswith("https") else None).read()
	except urllib.error.HTTPError:
		pass
	except Exception:
		sys.exit(1)
EOF
}

if answers; then
	echo "stub server already answers on $ADDR:80 and :443"
	exit 0
fi

mkdir -p "$RUN"
# certificate for ems.example and every other host that hosts names, made once and kept in .run/
if [ ! -f "$RUN/trust.p12" ] || [ ! -f "$RUN/key.pem" ] || [ ! -f "$RUN/cert.pem" ]; then
	rm -f "$RUN/server.p12" "$RUN/trust.p12" "$RUN/key.pem" "$RUN/cert.pem"
	keytool -genkeypair -alias ems -keyalg RSA -keysize 2048 -validity 3650 \
		-dname "CN=ems.example" -ext "SAN=$(awk '/^[0-9]/ { printf "%sdns:%s", s, $2; s = "," }' "$DIR/hosts")" \
		-keystore "$RUN/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" >/dev/null 2>&1
	openssl pkcs12 -in "$RUN/server.p12" -passin "pass:$PASS" -nocerts -nodes -out "$RUN/key.pem" 2>/dev/null
	openssl pkcs12 -in "$RUN/server.p12" -passin "pass:$PASS" -clcerts -nokeys -out "$RUN/cert.pem" 2>/dev/null
	keytool -importcert -noprompt -alias ems -file "$RUN/cert.pem" \
		-keystore "$RUN/trust.p12" -storetype PKCS12 -storepass "$PASS" >/dev/null 2>&1
fi

nohup python3 "$DIR/server.py" --cert "$RUN/cert.pem" --key "$RUN/key.pem" --host "$ADDR" >>"$RUN/server.log" 2>&1 &

i=0
until answers; do
	i=$((i + 1))
	if [ "$i" -gt 50 ]; then
		echo "stub server did not start; see $RUN/server.log" >&2
		tail -n 20 "$RUN/server.log" >&2 || true
		exit 1
	fi
	sleep 0.2
done
echo "stub server answers on $ADDR:80 and :443 (log: $RUN/server.log)"
echo "truststore: $RUN/trust.p12 (password $PASS); hosts file: $DIR/hosts"
