#!/bin/sh
# Stand-in for the page's host: serves the checkout on 127.0.0.1:8080, starts the applet
# (stubs/applet.sh 102 or 103) in IcedTea-Web's javaws once the Director stand-in listens on 7903,
# and runs Director in the foreground: what is typed there goes to the applet. Each page the
# applet loads is printed, as javaws hands it to $BROWSER.
cd "$(dirname "$0")/.." || exit 1
python3 -m http.server 8080 --bind 127.0.0.1 >/dev/null 2>&1 &
server=$!
(
	# Waits for Director's listening socket (port 7903 is 1EDF) before the applet's init runs.
	until grep -q ':1EDF [0-9A-F]*:0000 0A' /proc/net/tcp /proc/net/tcp6; do sleep 0.2; done
	exec env BROWSER=echo javaws -J-Djava.security.properties=stubs/wcc.security -headless -Xnofork "http://localhost:8080/stubs/wcc$1.jnlp"
) &
applet=$!
trap 'kill $server $applet 2>/dev/null' EXIT INT TERM
java stubs/Director.java
