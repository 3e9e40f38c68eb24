#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs, puts their classes into target/classes, and runs Debian's aapt
# over src/main/res and the AARs' res/ to write R.java for every package and the resource package Robolectric loads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/android"

# 1. unpack each AAR once; the support-library ones are jetified first
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar); out="$T/aar/$name"
  [ -f "$out/.done" ] && continue
  rm -rf "$out"; mkdir -p "$out"
  src="$aar"
  case "$name" in ahbottomnavigation-*|refresh-*)
    src="$T/aar/$name-jetified.aar"
    java -cp "$JETIFIER_CP" tools/Jetify.java "$aar" "$src" ;;
  esac
  unzip -q -o "$src" -d "$out"
  # aapt 1 does not take <id name="x"/> in values
  [ -d "$out/res/values" ] && sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$out"/res/values/*.xml
  for jar in "$out/classes.jar" "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$T/classes"
  done
  touch "$out/.done"
done

# 2. aapt: R classes for the app, the two library packages and each AAR's package (not androidx.cardview, whose
#    R stands in the sources), and the resource package with the merged manifest for Robolectric
packages="com.lorvelia.libbase:com.lorvelia.core"
res_args=()
for dir in "$T"/aar/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case "$pkg" in ""|androidx.cardview) ;; *) packages="$packages:$pkg" ;; esac
done
asset_args=()
[ -d src/main/assets ] && asset_args+=(-A src/main/assets)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${asset_args[@]}" -I "$FRAMEWORK" --extra-packages "$packages" \
  -F "$T/android/resources.ap_"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.calvatia.physical
PROPS
