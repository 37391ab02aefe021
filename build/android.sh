#!/usr/bin/env bash
# Build step run by Maven (antrun): "unpack" explodes the AARs that maven-dependency-plugin copied and
# puts their classes on the class paths; "aapt" makes R and target/resources.ap_ with Debian's aapt.
set -euo pipefail
step=$1 target=$2 framework=${3:-}

if [ "$step" = unpack ]; then
    for scope in main test; do
        classes=$target/classes
        [ "$scope" = test ] && classes=$target/test-classes
        mkdir -p "$classes"
        for aar in "$target/aar/$scope"/*.aar; do
            [ -e "$aar" ] || continue
            dir=$target/aar-x/$scope/$(basename "$aar" .aar)
            rm -rf "$dir" && mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
            for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
                [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
            done
        done
    done
    exit 0
fi

packages=() resdirs=()
for dir in "$target"/aar-x/main/*/; do
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
done
gen=$target/generated-sources/aapt
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${resdirs[@]}" "${assets[@]}" -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$extra"
