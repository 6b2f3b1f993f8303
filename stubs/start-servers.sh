#!/usr/bin/env bash
# Starts the local stand-in servers (stubs/servers/java, see README "Local servers") in the background
# and waits until their ports answer. Compiles them first if needed (mvn test-compile).
#   stubs/start-servers.sh        start (nothing to do when all ports already answer)
#   stubs/start-servers.sh stop   stop the servers that this script started
# Log: target/servers.log; process id: target/servers.pid.
set -euo pipefail
cd "$(dirname "$0")/.."
ports=(8701 8702 8703 8704 8705)
classes=target/test-classes/com/solviren/stubs/servers

if [ "${1:-}" = stop ]; then
  if [ -f target/servers.pid ]; then
    pid=$(cat target/servers.pid); kill "$pid" 2>/dev/null || true; rm -f target/servers.pid
    # waits for the exit, so a start right after this one finds the ports closed
    while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
  fi
  exit 0
fi

answers() { (exec 3<>"/dev/tcp/localhost/$1") 2>/dev/null; }
all_answer() { for p in "${ports[@]}"; do answers "$p" || return 1; done; }

if all_answer; then echo "local servers already running"; exit 0; fi

if [ ! -f "$classes/Launcher.class" ] || [ -n "$(find stubs/servers/java -newer "$classes/Launcher.class" -name '*.java')" ]; then
  mvn -B -q test-compile
fi
if [ ! -f target/servers.classpath ] || [ pom.xml -nt target/servers.classpath ]; then
  mvn -B -q dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/servers.classpath
fi

nohup java -cp "target/test-classes:target/classes:$(cat target/servers.classpath)" com.solviren.stubs.servers.Launcher \
  > target/servers.log 2>&1 &
echo $! > target/servers.pid
for _ in $(seq 1 100); do
  if all_answer; then echo "local servers running (pid $(cat target/servers.pid)); log target/servers.log"; exit 0; fi
  sleep 0.2
done
echo "local servers did not answer; see target/servers.log" >&2
exit 1
