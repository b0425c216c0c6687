#!/usr/bin/env bash
# Unpacks the support-library AARs that Maven resolves (it puts none on a class path) and builds the
# app's resources with aapt: R sources, the resources APK and Robolectric's test_config.properties.
# Usage: resources.sh BUILD_DIR (the list of AARs is BUILD_DIR/aars.txt, written by dependency:list).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/aars" "$out/generated-sources/r"
res_args=()
packages=()
while read -r line; do
    line=$(echo "$line" | sed 's/ -- .*//')
    case "$line" in *:aar:*) ;; *) continue ;; esac
    IFS=: read -r group artifact type version scope path <<<"$line"
    dir="$out/aars/$group.$artifact-$version"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$path" -d "$dir"
    fi
    dest="$out/classes"
    [ "$scope" = test ] && dest="$out/test-classes"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done < "$out/aars.txt"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    --extra-packages "$extra" \
    -J "$out/generated-sources/r" \
    -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.k99k5.aurora
PROPS
