#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aars/main, target/aars/test), puts their classes into
# target/classes and target/test-classes, and runs Debian's aapt over the app's res and theirs:
# target/resources.ap_ and R in target/generated-sources/r.
# Usage (from the project's root, as the pom runs it): bash build/android-resources.sh TARGET FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
res_args=()
packages=()

unpack() { # $1 = folder of copied AARs, $2 = folder that takes their classes
    local aar rel dir jar
    mkdir -p "$2"
    while IFS= read -r aar; do
        rel=${aar#"$1"/}
        dir=$target/aar/${rel%.aar}
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done < <(find "$1" -name '*.aar' | sort)
}

unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"
