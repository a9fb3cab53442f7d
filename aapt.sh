#!/bin/sh
# Run by Maven before compiling (generate-sources). Unpacks the AndroidX AARs that Maven copied to
# target/aars, puts their classes into target/classes, and has Debian's aapt build the resource APK
# that Robolectric loads (target/resources.ap_, assets inside) and the R classes of the libraries.
# The app's own R is the committed R.java; res/values/public.xml pins its ids.
set -e
cd target
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r
res=""
packages=""
for a in aars/*.aar; do
    d=aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi
    done
    if [ -d "$d/res" ]; then
        # aapt v1 knows neither aapt2's <id name="x"/> nor android:lStar (API 31).
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
            -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
            -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' {} +
        res="$res -S $d/res"
    fi
    if [ -s "$d/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
aapt package -f --auto-add-overlay --non-constant-id \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res $res -A ../src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F resources.ap_ -m -J generated-sources/r --extra-packages "${packages#:}"
rm -r generated-sources/r/jp
