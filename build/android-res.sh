#!/usr/bin/env bash
# Makes the Android parts that Maven lacks: the unpacked AARs' classes on the class path, R for the
# app and for every library package (Debian's aapt), the resource .apk and the config through
# which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $out/classes $out/aar-res $out/generated-sources/r $out/test-classes/com/android/tools
res_dirs=()
packages=()
for file in $out/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar=$out/aar/$name
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $out/classes
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  if [ -d "$aar/res" ]; then
    # Debian's aapt wants <item type="id"> where the AARs write <id>.
    rm -rf "$out/aar-res/$name" && cp -r "$aar/res" "$out/aar-res/$name"
    { grep -rl '<id name=' "$out/aar-res/$name" || true; } | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
    res_dirs+=(-S "$out/aar-res/$name")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_dirs[@]}" -I $framework \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $out/generated-sources/r -F $out/resources.apk
cat > $out/test-classes/com/android/tools/test_config.properties <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.apk
android_custom_package=com.musicstreaming.lanlevan
CONFIG
