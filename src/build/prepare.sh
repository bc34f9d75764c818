#!/usr/bin/env bash
# Unpacks the AARs (support library, Play Services) onto the class path and makes R with Debian's aapt.
set -euo pipefail
target="$1"
cd "$(dirname "$0")/../.."
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  out="$target/classes"
  case "$name" in androidx.test.*) out="$target/test-classes";; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
done
res_args=()
for pkg in com.android.support.recyclerview-v7 com.android.support.support-compat; do res_args+=(-S "$target/aar/$pkg/res"); done
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml --auto-add-overlay \
  --extra-packages android.support.v7.recyclerview:android.support.compat \
  -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
