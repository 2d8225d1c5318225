#!/usr/bin/env bash
# Starts one screen of the app under Robolectric (the app's host here), against the server stand-in
# (stubs/backend), and prints what the screen shows; saves target/screen.png.
# ./run.sh <activity class> [--es KEY VALUE]... [--ei KEY INT]... [--pref FILE KEY VALUE]... [--click ID]...
set -e
cd "$(dirname "$0")"
if [ $# -lt 1 ]; then
  sed -n 4p "$0" | sed 's/^# /usage: /'
  exit 2
fi
if [ ! -f target/cp.txt ] || [ -n "$(find src stubs pom.xml -newer target/cp.txt -print -quit)" ]; then
  mvn -B -q -Dstyle.color=never test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >&2
fi
printf '%s\n' "$@" > target/run-args.txt
set -o pipefail
java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/cp.txt)" \
  org.junit.runner.JUnitCore runner.RunScreen 2>&1 \
  | sed 's/^\.//' | grep -v -E '^(JUnit version .*|Time: .*|OK \(1 test\)|\[Robolectric\] WARN: Android SDK 3[67] .*|)$'
