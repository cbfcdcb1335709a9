#!/usr/bin/env bash
# Run by Maven (generate-sources) after it copied the AARs into target/aar: unpacks each AAR, puts
# its classes in target/classes, links the app's and the AARs' resources with Debian's aapt into R
# and target/resources.ap_, and tells Robolectric where that APK is.
set -euo pipefail
cd "$(dirname "$0")/.."
package=$1
out=target/aar-unpacked r=target/generated-sources/r
rm -rf "$out" && mkdir -p "$out" "$r" target/classes/com/android/tools
res=() packages=()
for aar in target/aar/*.aar; do
    dir=$out/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    if [ -d "$dir/res" ]; then
        # Debian's aapt takes <item type="id"> where newer AARs write <id>.
        find "$dir/res" -path '*values*' -name '*.xml' \
            -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -J "$r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_resource_apk=%s\nandroid_custom_package=%s\n' "$PWD/target/resources.ap_" "$package" \
    > target/classes/com/android/tools/test_config.properties
