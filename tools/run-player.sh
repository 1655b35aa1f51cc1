#!/usr/bin/env bash
# Starts the player under Robolectric against the stand-in server (README: "Running the player").
#   tools/run-player.sh [--seconds N] [--port P | --server URL] [--state DIR] [--out DIR] [--every N]
# Standard input takes the remote's keys and commands: key MENU, key DPAD_DOWN, shot, wait N, quit.
# Builds the tests' classes and class path first when missing or older than the sources
# (IDESK_BUILD_DIR picks the build directory, as -Didesk.buildDir does for Maven; MVN_ARGS adds
# Maven options, e.g. -o).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
build=${IDESK_BUILD_DIR:-$base/target}
props=()
while [ $# -gt 0 ]; do
  case $1 in
    --seconds|--port|--server|--every) props+=("-Didesk.run.${1#--}=$2"); shift 2 ;;
    --state|--out) props+=("-Didesk.run.${1#--}=$(realpath -m "$2")"); shift 2 ;;
    *) echo "usage: $0 [--seconds N] [--port P | --server URL] [--state DIR] [--out DIR] [--every N]" >&2; exit 2 ;;
  esac
done

cd "$base"
cp_file=$build/run-classpath.txt
if [ ! -f "$cp_file" ] || [ ! -f "$build/test-classes/net/evnedex/idesk/run/PlayerHost.class" ] ||
   [ -n "$(find src stubs pom.xml -newer "$cp_file" -print -quit)" ]; then
  echo "Сборка ($build)..." >&2
  mvn -B -q ${MVN_ARGS:-} test-compile dependency:build-classpath -Didesk.buildDir="$build" \
    -Dmdep.includeScope=test -Dmdep.outputFile="$cp_file" </dev/null >&2
  touch "$cp_file" # Maven leaves an unchanged class path file as it was
fi

opts=(-Xmx3g -Drobolectric.usePreinstrumentedJars=false)
# Robolectric's native graphics (PNGs of the screen) exist for Linux x86-64 and macOS only.
case "$(uname -s)/$(uname -m)" in
  Linux/x86_64|Darwin/*) opts+=(-Drobolectric.graphicsMode=NATIVE) ;;
esac
# Run from the project folder: the state and screens default to run/state and run/screens here.
exec java "${opts[@]}" "${props[@]}" \
  -cp "$build/test-classes:$build/classes:$(cat "$cp_file")" \
  org.junit.runner.JUnitCore net.evnedex.idesk.run.PlayerHost
