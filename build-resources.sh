#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) in target/: unpacks the support library's AARs, puts their
# classes on the class paths, and has Debian's aapt build R and the resource table from src/main/res.
set -e
base=$1/src/main
unpack() {
  for f in aar-files/$1/*.aar; do
    d=aar/$(basename "$f" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d" "$2"
    unzip -qo "$f" -d "$d"
    unzip -qo "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
  done
}
mkdir -p tmp
unpack main classes
unpack test test-classes
# Up to date: no resource or manifest newer than the last resource table.
if [ -f resources.ap_ ] && [ -z "$(find "$base/res" "$base/AndroidManifest.xml" -newer resources.ap_)" ]; then exit 0; fi
S=
for r in aar/*/res; do S="$S -S $r"; done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M "$base/AndroidManifest.xml" -S "$base/res" $S \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.v7.cardview:android.support.transition \
  -J generated-sources/r -F resources.ap_
