#!/bin/bash
# Build step run by the pom: unpacks the AARs that it copies into $1, puts their classes on the class path
# (Robolectric's own, from $1/test, on the test class path), compiles the app's and the libraries'
# resources with Debian's aapt into R classes and a resource apk, and tells Robolectric where they are.
set -e
A=$1; T=$(dirname "$A"); C=$T/classes; G=$T/generated-sources/r
mkdir -p "$C" "$T/test-classes/com/android/tools" "$G"
res=(); pkgs=()
for f in "$A"/*.aar "$A"/test/*.aar; do
    d=$A/x/$(basename "$f" .aar); out=$C; [[ $f == */test/* ]] && out=$T/test-classes
    rm -rf "$d"; mkdir -p "$d"; unzip -qqo "$f" -d "$d"
    # SmartRefreshLayout 2.0.x is built against the old support library: rename its references to androidx.
    [[ $f == */refresh-* ]] && java -cp "$A/tools/*" tools/Remap.java "$d/classes.jar"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$out"; done
    if [[ $out == "$C" && -n "$(ls "$d/res" 2>/dev/null)" ]]; then
        # aapt v1 knows neither <id name=".."/> in values nor "@id/" for ids declared by a later layout.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
        find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res+=(-S "$d/res"); pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
for j in "$A"/*.jar; do unzip -qqo "$j" -d "$C"; done
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$G" -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -S src/main/res "${res[@]}"
javac -nowarn -d "$C" $(find "$G" -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.milavia.youliao.video\n' \
    "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
