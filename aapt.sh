#!/bin/bash
# Unpacks each AAR given (from pom.xml), puts its classes into target/classes and makes, with Debian's
# aapt, R for the app and for each AAR that has resources, and the resources apk Robolectric loads.
set -e
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
res=() packages=com.jigsaw.puzzle.games.CarJigsawPuzzles
for aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d target/classes || [ $? = 1 ]; }
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
        # aapt v1 reads neither <id/>, a format on an android: attr, nor API 31's android:lStar.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's/<id name="([^"]*)" ?\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
            -e 's/<attr name="android:lStar" ?\/>/<attr format="float" name="android_lStar"\/>/g' {} +
    fi
done
aapt package -f --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    --custom-package com.d.jigsaw --extra-packages "$packages" \
    -m -J target/generated-sources/r -F target/resources.ap_
