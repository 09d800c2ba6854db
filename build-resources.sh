#!/usr/bin/env bash
# Run by Maven before compiling: unpacks each AAR that copy-dependencies put in target/aars, puts
# its classes on the class path (target/classes), and has Debian's aapt make R and the resource
# package from the app's resources and every AAR's, for Robolectric to read.
set -e
cd "$(dirname "$0")/target"
res=(-S ../src/main/res)
pkgs=
for aar in aars/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    unzip -qo "$d/classes.jar" -d classes
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
mkdir -p generated-sources/r classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -M ../src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F app.ap_
echo "android_resource_apk=$PWD/app.ap_" > classes/com/android/tools/test_config.properties
