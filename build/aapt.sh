#!/usr/bin/env bash
# Links src/main/res with every AAR's res/ through Debian's aapt into the R classes,
# unpacks each AAR's classes into target/classes, and writes Robolectric's test config.
# Usage (from Maven, in the project folder): bash build/aapt.sh /path/to/framework-res.apk
set -euo pipefail
FRAMEWORK=$1
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
RES=(-S src/main/res)
PKGS=com.gt.service:com.gt.common
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    for v in $(find "$dir/res" -name '*.xml' -path '*values*'); do
      # aapt1 knows neither android:lStar (API 31), <id> tags nor an attribute named twice in one styleable
      sed -i '/android:lStar/d; s|<id name=|<item type="id" name=|g; s|<attr format="[^"]*" name="android:|<attr name="android:|g' "$v"
      awk '/<declare-styleable/ {delete seen} /<attr name="[^"]*"\/>/ {if (seen[$0]++) next} {print}' "$v" > "$v.tmp" && mv "$v.tmp" "$v"
    done
    # nor an id that a layout names before it declares it
    find "$dir/res" -path '*layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    RES+=(-S "$dir/res")
    [ "$pkg" != androidx.lifecycle.viewmodel.savedstate ] && PKGS="$PKGS:$pkg"
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PKGS"
rm -rf "$T/generated-sources/r/androidx/lifecycle/viewmodel/savedstate"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.gt.filomobilebranch
PROPS
