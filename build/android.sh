#!/usr/bin/env bash
# Unpacks each AAR that the build copied to <target dir>/aar and puts its classes into the output folder, so that they are on the class path;
# makes R for the app and for every library with resources (same ids), the resource APK and the
# merged assets, and tells Robolectric where they are (com/android/tools/test_config.properties).
# Usage: build/android.sh <target dir>
set -euo pipefail
target=$(cd "$1" && pwd)
gen=$target/generated-sources/r
assets=$target/merged-assets
config=$target/robolectric-config/com/android/tools
mkdir -p "$gen" "$assets" "$config" "$target/classes"
res=(-S src/main/res)
packages=()
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}
    # Unpacked once; mvn clean takes both the AAR's folder and the classes away
    if [ ! -d "$aar" ]; then
        mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
        (cd "$target/classes" && jar xf "$aar/classes.jar" && rm -rf META-INF)
    fi
    [ -d "$aar/assets" ] && cp -r "$aar/assets/." "$assets/"
    [ -s "$aar/R.txt" ] || continue
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" -A "$assets" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$config/test_config.properties" <<PROPERTIES
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$assets
android_custom_package=com.telrevan.filetransfer.sharefiles
PROPERTIES
