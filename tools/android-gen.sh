#!/bin/sh
# Build step run by Maven in generate-sources: compiles the .aidl files, unpacks the AARs'
# classes onto the class paths and makes R plus the resources apk with aapt, then writes the
# test_config.properties through which Robolectric finds that apk.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root"
t=target
gen=$t/generated-sources/android
rm -rf "$gen" $t/aar/res
mkdir -p "$gen" $t/classes $t/test-classes/com/android/tools $t/aar/res

find src/main/aidl -name '*.aidl' -exec aidl --lang=java -Isrc/main/aidl -o"$gen" {} \;

for scope in main test; do
  dest=$t/classes
  [ $scope = test ] && dest=$t/test-classes
  for aar in $t/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    tmp=$t/aar/x/$name
    rm -rf "$tmp" && mkdir -p "$tmp"
    (cd "$tmp" && jar xf "$root/$aar")
    [ -f "$tmp/classes.jar" ] && (cd "$dest" && jar xf "$root/$tmp/classes.jar")
    [ -d "$tmp/res" ] && [ -n "$(ls "$tmp/res")" ] && cp -r "$tmp/res" "$t/aar/res/$name"
  done
done

res="-S src/main/res"
for r in $t/aar/res/*; do [ -d "$r" ] && res="$res -S $r"; done
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.recyclerview \
  -M src/main/AndroidManifest.xml $res -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.xw.app.main
PROPS
