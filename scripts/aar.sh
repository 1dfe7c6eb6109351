#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR that Maven copied to target/aar,
# puts its classes into target/classes, and runs Debian's aapt over src/main/res and the
# libraries' res, giving R.java for the app and each library package plus target/resources.ap_,
# the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
classes=target/classes gen=target/generated-sources/r
rm -rf "$gen" target/aar-unpacked
mkdir -p "$classes" "$gen" target/aar-unpacked
res=() pkgs=()
for aar in target/aar/*.aar; do
  d=target/aar-unpacked/$(basename "$aar" .aar)
  # unzip warns (exit 1) on an empty jar or an exclusion that matches nothing; that is fine here.
  unzip -qqo "$aar" -x 'jni/*' -d "$d" 2>/dev/null || [ $? -eq 1 ]
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qqo "$jar" -x 'META-INF/*' -d "$classes" 2>/dev/null || [ $? -eq 1 ]
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # aapt v1 does not take a few aapt2-only forms; rewrite the unpacked copy.
  find "$d/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
    's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s{<attr\b[^>]*name="android:[^>]*>}{($t = $&) =~ s/ format="[^"]*"//; $t}ge' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$gen" --extra-packages "$extra" -F target/resources.ap_
