#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-*: their classes go to the class path, and their
# res/ folders go with the app's own to one aapt run, which writes every R and the resource apk
# that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
res=()
pkgs=()
for aar in "$t"/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    out=$t/test-classes
    [ -e "$t/aar-compile/$name.aar" ] && out=$t/classes
    d=$t/aar/$name
    rm -rf "$d"
    mkdir -p "$d" "$out"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    if [ "$out" = "$t/classes" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.renralio.artgallery
PROPS
