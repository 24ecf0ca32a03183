#!/usr/bin/env bash
# Unpacks the copied AARs (classes into target/classes, assets into target/assets), then makes R for
# the app and every library package and the resource APK that Robolectric reads, with Debian's aapt.
set -e
out=$1
cd "$out"
rm -rf aar gen assets
mkdir -p aar gen assets classes test-classes/com/android/tools
res="" packages=""
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d classes
    done
    [ -d "$d/assets" ] && cp -r "$d/assets/." assets/
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
        packages="$packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
main=$(cd .. && pwd)/src/main
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" $res -A assets \
    -I /usr/share/android-framework-res/framework-res.apk -J gen -F resources.ap_ \
    --extra-packages "$(echo $packages | tr ' ' '\n' | sort -u | paste -sd:)"
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$out/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.velberia.desikahani.desibhabhi
EOF
