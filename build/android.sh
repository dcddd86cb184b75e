#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs that maven-dependency-plugin copied, puts their
# classes on the class path, makes the AIDL interfaces with Debian's aidl, and runs Debian's aapt once for
# com.hw.houwang.R, every AAR's R and the resource package that Robolectric loads.
# Usage: android.sh <build dir> <framework-res.apk>
set -euo pipefail
out=$1
framework=$2
gen=$out/generated-sources
mkdir -p "$gen/r" "$gen/aidl" "$out/classes" "$out/test-classes"

unpack() { # unpack <aar dir> <classes dir>
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        [ -e "$dir/.unpacked" ] && continue
        [ "$1" != "$out/aar" ] && [ -e "$out/aar/${aar##*/}" ] && continue
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
        done
        # aapt 1 reads no <id name="x"/>: the form aapt2 allows in values files
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' \
                -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        fi
        touch "$dir/.unpacked"
    done
}
unpack "$out/aar" "$out/classes"
unpack "$out/aar-test" "$out/test-classes"

if [ -d src/main/aidl ]; then
    find src/main/aidl -name '*.aidl' -exec aidl -Isrc/main/aidl -o"$gen/aidl" {} \;
fi

res=(-S src/main/res)
packages=()
for dir in "$out"/aar/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$framework" \
    "${res[@]}" --extra-packages "$extra" -J "$gen/r" -F "$out/resources.ap_"
