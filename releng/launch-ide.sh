#!/bin/bash
# Starts the Eclipse IDE workbench (org.eclipse.ui.ide.workbench) assembled from the Maven Central bundles, with
# this plug-in and the host stand-in bundle, on $DISPLAY.
# Usage: releng/launch-ide.sh [workspace folder, default target/workspace] [more Eclipse arguments]
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=$PWD/target/ide
WS=$(realpath -m "${1:-target/workspace}")
BND=biz.aQute.bnd-7.1.0.jar
rm -rf "$OUT"; mkdir -p "$OUT/plugins" "$OUT/tools" "$WS"
# 1. build both bundles and copy them with their runtime dependencies
./mvnw -B -q -DskipTests package org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
     -DincludeScope=runtime -DoutputDirectory="$OUT/plugins"
cp target/com.zenriza.ui.conf.custom-*.jar "$OUT/plugins/"
./mvnw -B -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy -N \
     -Dartifact=biz.aQute.bnd:biz.aQute.bnd:7.1.0 -DoutputDirectory="$OUT/tools"
# 2. Batik is a plain jar on Central; org.eclipse.e4.ui.css.core needs the bundle org.apache.batik.css
wrap() { # jar bsn version
  java -jar "$OUT/tools/$BND" wrap -p releng/wrap.bnd -b "$2" -v "$3" -o "$OUT/plugins/$2_$3.jar" "$OUT/plugins/$1"
  rm "$OUT/plugins/$1"
}
wrap batik-css-1.19.jar org.apache.batik.css 1.19.0
wrap batik-util-1.19.jar org.apache.batik.util 1.19.0
wrap batik-i18n-1.19.jar org.apache.batik.i18n 1.19.0
wrap batik-constants-1.19.jar org.apache.batik.constants 1.19.0
wrap batik-shared-resources-1.19.jar org.apache.batik.shared.resources 1.19.0
wrap xmlgraphics-commons-2.11.jar org.apache.xmlgraphics 2.11.0
wrap xml-apis-ext-1.3.04.jar org.w3c.css.sac 1.3.4
# jars that are not bundles or not wanted at runtime
rm -f "$OUT"/plugins/animal-sniffer-annotations-*.jar "$OUT"/plugins/org.osgi.service.component.annotations-*.jar
mv "$OUT"/plugins/org.eclipse.equinox.launcher-*.jar "$OUT/launcher.jar"
FW=$(ls "$OUT"/plugins/org.eclipse.osgi-3*.jar); mv "$FW" "$OUT/"; FW="$OUT/$(basename "$FW")"
# 3. every jar installed; Felix SCR must be started, core.runtime is started as Eclipse does
mkdir -p "$OUT/configuration"
bundles=""
for j in "$OUT"/plugins/*.jar; do
  e="reference:file:$j"
  case "$(basename "$j")" in
    org.apache.felix.scr-*)        e="$e@1:start" ;;
    org.eclipse.core.runtime-*)    e="$e@start" ;;
  esac
  bundles="$bundles${bundles:+,}$e"
done
cat > "$OUT/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.framework=file:$FW
eclipse.application=org.eclipse.ui.ide.workbench
INI
echo "assembled $(ls "$OUT"/plugins | wc -l) bundles in $OUT; workspace $WS"
exec java -jar "$OUT/launcher.jar" -install "$OUT" -configuration "$OUT/configuration" -data "$WS" -consoleLog "${@:2}"
