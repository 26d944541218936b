#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): unpacks the copied aars, puts their classes in the main
# and test outputs, and makes R for the app and each main aar with Debian's aapt.
# Usage: aapt.sh <target dir> <R source dir>
set -euo pipefail
target=$1
gen=$2
mkdir -p "$target/classes" "$target/test-classes" "$gen"
for out in main:classes test:test-classes; do
    for aar in "$target/aar/${out%%:*}"/*.aar; do
        unzip -qo "$aar" -d "${aar%.aar}"
        unzip -qo "${aar%.aar}/classes.jar" -d "$target/${out#*:}"
    done
done
res=()
packages=()
for aar in "$target"/aar/main/*.aar; do
    dir=${aar%.aar}
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -S src/main/res "${res[@]}" \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" --extra-packages "$extra"
