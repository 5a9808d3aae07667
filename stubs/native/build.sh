#!/bin/sh
# Builds the native-library stand-ins into JNI libraries: sh stubs/native/build.sh OUTDIR
# (the tests and the start put OUTDIR on java.library.path).
set -e
out=${1:-target/native}
here=$(cd "$(dirname "$0")" && pwd)
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
for lib in security KDDes Sparta MibevoClientApp ndkMibevoSample; do
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$lib.so" "$here/$lib.c"
done
