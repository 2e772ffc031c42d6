#!/bin/sh
# Compiles and starts the stand-in backend (backend.BackendServer) on port ${1:-8089}.
cd "$(dirname "$0")" || exit 1
GSON="$HOME/.m2/repository/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar"
[ -f "$GSON" ] || mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.8.5 || exit 1
OUT="${TMPDIR:-/tmp}/callavan-backend-classes"
javac -encoding UTF-8 -d "$OUT" -cp "$GSON" backend/BackendServer.java || exit 1
exec java -cp "$OUT:$GSON" backend.BackendServer "${1:-8089}"
