#!/bin/bash
# Run by the build in target/ with the project folder and framework-res.apk: unpacks each AAR's
# classes into classes/, links the app's res with the AARs' res through aapt (R for the app and
# each library into gen/, the resource package into resources.ap_), and tells Robolectric where
# they are.
set -e
base=$1 framework=$2
mkdir -p classes gen test-classes/com/android/tools
res=(-S "$base/src/main/res") pkgs=()
for aar in aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d classes -x 'META-INF/*'
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J gen -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=net.draveza.down\n' \
  "$PWD/resources.ap_" "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
