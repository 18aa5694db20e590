#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes into
# target/classes, links all resources with Debian's aapt into R classes (the app's package, its own
# library packages and each AAR's package) and a resource APK, and points Robolectric at it.
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=(); P=(com.mivibex.bigwheel com.mivibex.lpr com.mivibex.libbvface com.mivibex.filecleanup com.mivibex.playback)
for f in $T/aar/*.aar; do
  a=${f%.aar}; mkdir -p "$a"; unzip -qo "$f" -d "$a"
  if [ -f "$a/classes.jar" ]; then unzip -qo "$a/classes.jar" -x 'META-INF/*' -d $T/classes > /dev/null 2>&1 || true; fi
  for j in "$a"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d $T/classes > /dev/null 2>&1 || true; fi; done
  # Debian's aapt refuses a string with several non-positional substitutions unless it is marked unformatted
  find "$a/res" -name 'values*.xml' -exec sed -i -E 's/<string name="([^"]*)">([^<]*%s[^<]*%s)/<string name="\1" formatted="false">\2/' {} + 2>/dev/null || true
  if [ -d "$a/res" ] && [ -n "$(ls -A "$a/res")" ]; then
    S+=(-S "$a/res")
    P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${P[*]}")
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  "${A[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.mivibex.mcu
EOP
