#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to <target>/aars, puts their classes
# (classes.jar and libs/*.jar) into <target>/classes, and lets Debian's aapt link src/main/res with every library's res/
# into the R classes (<target>/generated-sources/r) and the binary resources Robolectric reads (<target>/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-unpacked

rm -rf "$work"
mkdir -p "$work" "$target/classes"
for aar in "$target"/aars/*.aar; do
    dir=$work/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
    done
done

res_args=()
packages=()
for dir in "$work"/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$extra" -I "$framework" -F "$target/resources.ap_"
