#!/usr/bin/env bash
# Compiles the whole tree (main sources plus stubs/java) with javac against the build's class path
# and groups the errors by missing symbol: what the tree still lacks. Usage: tools/compile-all.sh [out-dir]
cd "$(dirname "$0")/.."
out=${1:-$(mktemp -d /tmp/compile-all.XXXXXX)}
cp_file=target/compile-all.cp
mkdir -p "$out" target
[ -s "$cp_file" ] || mvn -q dependency:build-classpath -Dmdep.outputFile="$cp_file" -Dmdep.includeScope=compile >/dev/null
find src/main/java stubs/java -name '*.java' > "$out/files"
javac -nowarn -encoding UTF-8 -Xmaxerrs 100000 -proc:none -XDshould-stop.ifError=FLOW -d "$out/classes" -cp "$(cat $cp_file)" @"$out/files" 2> "$out/errors.txt"
grep -A1 'symbol:' "$out/errors.txt" | grep 'symbol:' | sort | uniq -c | sort -rn > "$out/symbols.txt"
echo "errors: $(grep -c ': error:' "$out/errors.txt") (details in $out/errors.txt, by symbol in $out/symbols.txt)"
