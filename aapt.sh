#!/usr/bin/env bash
# Unpacks each AAR and puts its classes on the class path (target/classes), then has Debian's aapt make R
# for the app and every library (target/generated-sources/r) and the resources apk Robolectric reads.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
res=()
packages=()
for file in target/aar/*.aar; do
    aar="${file%.aar}/"
    unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    if [ -d "$aar"res ]; then
        # Debian's aapt takes <item type="id"> where newer AARs write <id>.
        sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' "$aar"res/values/*.xml 2>/dev/null || true
        res+=(-S "$aar"res)
    fi
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
