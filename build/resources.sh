#!/usr/bin/env bash
# Resource step of the build: unpacks the AARs that Maven copied to target/aar, puts their classes on the
# class path (target/classes), runs Debian's aapt over the project's res and each AAR's res to make R and the
# resources apk, and writes the properties through which Robolectric finds the manifest and the resources.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar-x" "$target/generated-sources/r"
mkdir -p "$target/aar-x" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=(com.mi.android.pocolauncher.assistant com.mi.android.newsflow com.mi.android.globallauncher.commonlib)
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-x/$name"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && { unzip -q -o "$lib" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }; done
    if [ -d "$dir/res" ]; then
        # androidx core (under taptargetview) repeats the support library's resources: its R is made from those.
        case "$name" in androidx.*) ;; *) res_args+=(-S "$dir/res") ;; esac
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
mkdir -p "$base/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"
# com.miui.msa.internal.adjump.R is a file of the first commit with fixed numbers: no second one is made.
rm -f "$target/generated-sources/r/com/miui/msa/internal/adjump/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.miui.home
PROPS
