#!/usr/bin/env bash
# The app's start: serves FILE (default: the sample price list) with the price server stand-in,
# runs MainActivity under Robolectric against it, prints what the screen shows, then stops the server.
cd "$(dirname "$0")" || exit 1
file=${1:-stubs/ItemPriceData.json}
port=${PORT:-8089}
java stubs/PriceServer.java "$port" "$file" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null && break; sleep 0.1; done
mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false \
  -Djvm.args="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port"
