#!/usr/bin/env bash
# Generates R (app and each support AAR's package) and the resource package Robolectric reads, with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
out=target/generated-sources/r
mkdir -p "$out" src/main/assets target/test-classes/com/android/tools
args=() pkgs=()
for aar in .aar/*/; do
  [ -d "$aar/res" ] || continue
  args+=(-S "$aar/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
pkgs+=(com.mhealth37.open.sdk)  # R of the BP SDK's demo screen, com.k.a.core.MainActivity
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages "$extra" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out" -F target/sunjk.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/target/sunjk.ap_
android_custom_package=cn.garrotro.sunjk
PROPS
