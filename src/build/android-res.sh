#!/bin/bash
# Unpacks the AAR dependencies that Maven copied to target/aar/<scope>/, puts their
# classes on the javac/surefire class path, compiles all resources with aapt (v1) and
# writes the config file Robolectric reads. Called by maven-antrun-plugin (generate-sources).
# Needs: aapt, android-framework-res, unzip (Debian packages).
set -euo pipefail
T=${1:?target dir}; PKG=${2:?app package}
A=$T/aar; FW=/usr/share/android-framework-res/framework-res.apk
# one run at a time; nothing to do when no resource, asset, manifest or AAR changed since the last
mkdir -p "$T"; exec 9>"$T/android-res.lock"; flock 9
if [ -f "$T/resources.ap_" ] && [ -f "$T/test-classes/com/android/tools/test_config.properties" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$A"/*/*.aar "$0" -newer "$T/resources.ap_" -print -quit 2>/dev/null)" ]; then
  exit 0
fi
rm -rf "$A/x" "$T/generated-sources/r" "$T/resources.ap_"; mkdir -p "$A/x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

RES=""; PKGS=""
for f in "$A"/*/*.aar; do
  [ -e "$f" ] || continue
  scope=$(basename "$(dirname "$f")"); d=$A/x/$(basename "$f" .aar)
  unzip -q -o "$f" -d "$d"
  # library classes: compile/runtime AARs -> target/classes, test AARs -> target/test-classes
  out=$T/classes; if [ "$scope" = test ]; then out=$T/test-classes; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  if [ "$scope" = test ]; then continue; fi
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    # aapt2-only syntax that aapt (v1) rejects:
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  # androidx.cardview.R is hand-written in src/main/java: do not generate it
  if [ "$p" != androidx.cardview ]; then PKGS="$PKGS:$p"; fi
done

# Framework attrs newer than Debian's framework-res.apk (API 29) that libraries reference,
# with their real API 35 ids, as a second -I package.
X=$A/android-extra; mkdir -p "$X/res/values"
echo '<manifest package="android"/>' > "$X/AndroidManifest.xml"
cat > "$X/res/values/values.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$X/AndroidManifest.xml" -S "$X/res" -F "$X/android-extra.apk"

aapt package -f -m --auto-add-overlay --extra-packages "${PKGS#:}" \
  -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I "$FW" -I "$X/android-extra.apk" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1 \
  || { grep -v 'ResourceType W' "$T/aapt.log" >&2; exit 1; }

cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
P
