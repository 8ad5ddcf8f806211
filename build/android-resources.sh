#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to <target>/aar (classes onto the class paths,
# resources for aapt), then has Debian's aapt make R and the resource package, and writes the
# test_config.properties with which Robolectric finds the manifest and resources.
# Usage: android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
manifest=$base/src/main/AndroidManifest.xml

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
rm -rf "$target/aar-unpacked"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar-unpacked/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # androidx.test (from Robolectric) serves the tests only
    classes=$target/classes
    case $name in monitor-*|espresso-*) classes=$target/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # the first commit holds androidx.cardview's R itself
        [ "$package" = androidx.cardview ] || packages+=("$package")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$manifest" "${res_args[@]}" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$manifest
android_custom_package=com.valrador
PROPS
