#!/usr/bin/env bash
# Part of the stand-ins: builds the folder the stand-in update server serves (target/served) from
# the freshly built target/bootstrap.jar, the stand-in launcher and two small library jars.
# The base URL, launcher id and branch match src/main/resources/config.json.
set -euo pipefail
cd "$(dirname "$0")/.."
work=target/stub-build
rm -rf target/served "$work"
mkdir -p "$work/launcher" "$work/library" "$work/natives"

javac --release 8 -d "$work/launcher" stubs/StubLauncher.java
jar cf "$work/launcher.jar" -C "$work/launcher" .
echo "stand-in library, on the launcher and the game classpath" > "$work/library/library.txt"
jar cf "$work/library.jar" -C "$work/library" .
echo "stand-in natives, fetched on Windows only" > "$work/natives/natives.txt"
jar cf "$work/natives.jar" -C "$work/natives" .

java -cp target/bootstrap.jar stubs/BuildServed.java target/served http://127.0.0.1:8585 launcher stable \
    target/bootstrap.jar "$work/launcher.jar" "$work/library.jar" "$work/natives.jar"
