#!/bin/sh
# Runs Maven 3.9.9 (Tycho 4 needs Maven 3.9), fetched once from Maven Central into ~/.m2/wrapper.
set -e
dir="$HOME/.m2/wrapper"
if [ ! -x "$dir/apache-maven-3.9.9/bin/mvn" ]; then
  mkdir -p "$dir"
  curl -fsSL https://repo.maven.apache.org/maven2/org/apache/maven/apache-maven/3.9.9/apache-maven-3.9.9-bin.tar.gz | tar xz -C "$dir"
fi
exec "$dir/apache-maven-3.9.9/bin/mvn" "$@"
