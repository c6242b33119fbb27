#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the AARs' classes on the class path, links the app's
# resources with theirs through Debian's aapt (R.java + the resource APK that Robolectric loads), and
# compiles the AIDL files with Debian's aidl.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/generated-sources/aidl"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/generated-sources/aidl"

declare -A RES PKGS
for aar in "$T"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    # AARs of the main scope go into the app's classes, test-only ones (androidx.test) into the tests'
    if [ -f "$T/aars/main/$name.aar" ]; then out="$T/classes"; else out="$T/test-classes"; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # exit 11: the jar holds nothing but META-INF
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    if [ -f "$T/aars/main/$name.aar" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES[$name]="$dir/res"
    fi
    if [ -f "$T/aars/main/$name.aar" ] && [ -s "$dir/R.txt" ]; then
        PKGS[$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)]=1
    fi
done

# consumers before their dependencies
ORDER=()
for key in design recyclerview-v7 appcompat-v7 constraint-layout; do
    for name in "${!RES[@]}"; do
        case "$name" in *".$key-"*) ORDER+=("${RES[$name]}"); unset "RES[$name]";; esac
    done
done
for name in "${!RES[@]}"; do ORDER+=("${RES[$name]}"); done
SARGS=(-S src/main/res)
for r in "${ORDER[@]}"; do SARGS+=(-S "$r"); done
EXTRA=$(printf '%s\n' "${!PKGS[@]}" | grep -vx com.elnorex.phonelocation | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${SARGS[@]}" \
    -A src/main/assets -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"
# Manifest.java is a first-commit file; aapt's copy of it would be a second class of that name
rm -f "$T/generated-sources/r/com/elnorex/phonelocation/Manifest.java"

if [ -d src/main/aidl ]; then
    find src/main/aidl -name '*.aidl' | while read -r f; do
        aidl -Isrc/main/aidl -o"$T/generated-sources/aidl" "$f"
    done
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.elnorex.phonelocation
PROPS
