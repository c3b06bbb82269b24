#!/usr/bin/env bash
# Runs in generate-sources (pom.xml): puts each unpacked aar's classes on the class path, makes
# R.java for the app and each library package with Debian's aapt, the resource package that
# Robolectric loads, and the config that points Robolectric at it.
set -euo pipefail
T=target
rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r $T/classes $T/test-aar-classes $T/robolectric/com/android/tools
res=()
pkgs=()
for file in $T/aars/*/*.aar; do
  aar=${file%.aar}
  rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$OLDPWD/$file")
  dest=$T/classes
  if [ "$(basename "$(dirname "$aar")")" = test ]; then dest=$T/test-aar-classes; fi
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd $dest && jar xf "$OLDPWD/$jar"); fi
  done
  if [ "$dest" = $T/classes ] && [ -d "$aar/res" ]; then
    # aapt v1 takes no <id> tags in values
    find "$aar/res" -name 'values*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/robolectric/com/android/tools/test_config.properties <<CONFIG
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.melmerel.daylight
CONFIG
