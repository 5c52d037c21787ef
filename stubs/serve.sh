#!/usr/bin/env bash
# Stand-in update server: builds the game client stand-in into Xeric.jar, then serves stubs/www
# over HTTP on the port given (bash stubs/serve.sh 8000) with python3's static file server.
set -e
cd "$(dirname "$0")"
javac -d build GameClient.java
jar --create --file www/scl/fi/PLACEHOLDER_ID/Xeric.jar --main-class GameClient -C build .
exec python3 -m http.server "${1:?usage: serve.sh PORT}" --directory www
