#!/usr/bin/env bash
# Build step run by Maven (exec plugin, generate-sources), after the AARs are copied into target/aar:
# unpacks them, puts their classes on the class path (target/classes; test-only ones in target/aar-test go
# to target/test-classes), and with Debian's aapt makes R for the app
# and for each library package, and the resource apk that Robolectric reads (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
pkgs=()
for a in "$t"/aar/*.aar; do
    d=${a%.aar}/
    rm -rf "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"
    done
    [ -d "$d"res ] && res+=(-S "$d"res)
    p=$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
done
# test-only AARs (androidx.test:monitor): their classes go on the test class path
for a in "$t"/aar-test/*.aar; do
    [ -f "$a" ] || continue
    unzip -qo "$a" classes.jar -d "${a%.aar}"
    unzip -qo "${a%.aar}/classes.jar" -d "$t/test-classes"
done
rm -rf "$t/classes/META-INF" "$t/test-classes/META-INF"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" "${assets[@]}" -I "$fw" -F "$t/app.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$t/app.ap_
android_custom_package=com.weltetro.zhzj
PROPS
