#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml):
#  1. gathers in target/src/main the sources that compile: src/main/java less the paths listed in
#     build/excluded.txt, plus every stand-in folder of stubs/;
#  2. unpacks the AARs that copy-dependencies left in target/aars: their classes into target/classes
#     (javac, surefire) and target/aar-classes (kotlinc), their resources for aapt;
#  3. compiles src/main/res with Debian's aapt into the R classes and target/resources.apk;
#  4. writes the test_config.properties that tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/src/main"
mkdir -p "$T/src/main" "$T/classes" "$T/aar-classes" "$T/test-classes/com/android/tools"
cp -r src/main/java/. "$T/src/main/"
for d in stubs/*/; do [ -d "$d" ] && cp -r "$d". "$T/src/main/"; done
while IFS= read -r p; do
  p="${p%%#*}"; p="$(echo "$p" | xargs)"
  [ -n "$p" ] && rm -f "$T/src/main/${p#src/main/java/}" "$T/src/main/${p#stubs/*/}"
done < build/excluded.txt
find "$T/src/main" -name '*.md' -delete

unpack() { # $1: folder of AARs; the rest: folders that get their classes
  local src="$1" a n d j out; shift
  for a in "$src"/*.aar; do
    [ -e "$a" ] || continue
    n=$(basename "$a" .aar); d="$T/aar/$n"
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; unzip -q -o "$a" -d "$d"
      # aapt 10 refuses a format on an android: attribute (constraintlayout 2.x)
      [ ! -f "$d/res/values/values.xml" ] || sed -i -E 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' "$d/res/values/values.xml"
    fi
    for out in "$@"; do
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
      done
    done
  done
}
unpack "$T/aars" "$T/classes" "$T/aar-classes"
# test-only AARs (androidx.test's) go on the test class path
mkdir -p "$T/aars-testonly"
for a in "$T"/aars-test/*.aar; do
  [ -e "$a" ] || continue
  [ -e "$T/aars/$(basename "$a")" ] || cp -f "$a" "$T/aars-testonly/"
done
unpack "$T/aars-testonly" "$T/test-classes"

# resources: the app's first, then each AAR's; R for the app, the maker's packages and each AAR
res=(-S src/main/res)
extra="com.zaldelor.architecture:com.zaldelor.common"
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra="$extra:$pkg"
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$T/src/main" -F "$T/resources.apk"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.apk
android_custom_package=com.ellenia.chaomeng
PROPS
