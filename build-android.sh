#!/usr/bin/env bash
# Build step that Maven runs in generate-sources: unpacks the classes of the AARs that
# copy-dependencies left in TARGET/aars (main ones into classes, test-only ones into test-classes),
# makes R for the app and each support-library package and the resource apk with Debian's aapt,
# and writes the test config that points Robolectric at them.
set -euo pipefail
target=$1
cd "$(dirname "$0")"
res=(-S src/main/res)
packages=()
unpack() { # aar, class folder
    local dir=$target/aar/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" "$2" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    aar_dir=$dir
}
for aar in "$target"/aars/main/*.aar; do
    unpack "$aar" "$target/classes"
    [ -d "$aar_dir/res" ] && res+=(-S "$aar_dir/res")
    [ -s "$aar_dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar_dir/AndroidManifest.xml")")
done
for aar in "$target"/aars/test/*.aar; do
    [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.calvilor.pledgewhitelist
PROPS
