#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the unpacked AARs' classes on the class path
# (target/classes) and runs Debian's aapt over the app's and the AARs' resources, which makes the
# R classes (target/generated-sources/r) and the resource file Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aar-res"
args=()
packages=()
for file in "$out"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  aar="$out/aars/$name"
  if [ ! "$aar" -nt "$file" ]; then
    rm -rf "$aar" "$out/aar-res/$name" && mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out/classes"
    for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"; done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
      cp -r "$aar/res" "$out/aar-res/$name"
      # aapt (v1) rejects <id name="x"/> and a format on an android: attribute inside declare-styleable
      find "$out/aar-res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    fi
  fi
  if [ -d "$out/aar-res/$name" ]; then
    args+=(-S "$out/aar-res/$name")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "${R_OUT:-$out/generated-sources/r}" \
  -F "${APK_OUT:-$out/resources.ap_}" --extra-packages "$extra" "${assets[@]}"
