#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (their classes into target/classes, the test-only ones
# into target/test-aar-classes) and runs aapt to make R for the app and every library that has resources.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r" "$T/aar-unpacked"
res_args=(-S src/main/res)
packages=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar-unpacked/$(basename "$aar" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
for aar in "$T"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  d="$T/aar-unpacked/test-$(basename "$aar" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/test-aar-classes"
done
apklib="$T/apklib/viewpagerindicator"
rm -rf "$apklib"; mkdir -p "$apklib"; unzip -q -o "$T/apklib/viewpagerindicator.apklib" -d "$apklib"
# The apklib (2012) makes private a method that later Android versions declare protected: widen it to compile.
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
  "$apklib/src/com/viewpagerindicator/IcsLinearLayout.java"
res_args+=(-S "$apklib/res"); packages+=(com.viewpagerindicator)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -A src/main/assets --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
# The sources hold the app's Manifest class already.
rm -f "$T/generated-sources/r/si/elrarix/biview/Manifest.java"
