#!/usr/bin/env bash
# Starts the stand-in server (stubs/StubServer.java) for the tests and the launcher, called by Maven before
# the tests run. It replaces a copy still running from an earlier build, waits until it listens, and leaves
# it running; it stops by itself after the time limit, or at once on `touch <dir>/stop`.
# Usage: stub-start.sh <basedir> <state dir> <time limit in s>
set -euo pipefail
base=$1; dir=$2; limit=$3
if [ -f "$dir/pid" ] && kill -0 "$(cat "$dir/pid")" 2>/dev/null; then
  kill "$(cat "$dir/pid")" || true
  for _ in $(seq 50); do kill -0 "$(cat "$dir/pid")" 2>/dev/null || break; sleep 0.2; done
fi
rm -rf "$dir"; mkdir -p "$dir"
# another build's stub already listens (two builds at once on one machine): point this build at it
other=$(pgrep -af 'StubServer.java' | sed -n 's/.*--dir \([^ ]*\).*/\1/p' | head -1 || true)
if [ -n "$other" ] && [ -f "$other/ready" ]; then
  cp "$other/hosts" "$other/truststore.jks" "$dir/"; echo "using the stub server of $other"; exit 0
fi
cd "$base"
setsid nohup java stubs/StubServer.java --dir "$dir" --time-limit "$limit" > "$dir/server.log" 2>&1 < /dev/null &
for _ in $(seq 240); do
  [ -f "$dir/ready" ] && { echo "stub server ready ($dir)"; exit 0; }
  sleep 0.5
done
echo "stub server did not start:" >&2; cat "$dir/server.log" >&2; exit 1
