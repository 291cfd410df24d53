#!/bin/bash
# Makes R and the compiled resources with Debian's aapt, unpacks the AARs' classes,
# and tells Robolectric where the resources are (test_config.properties).
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/generated-sources/r $T/classes/com/android/tools $T/aars
RES="-S src/main/res"
PKGS="com.kwad.sdk:com.qq.e"
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  unzip -p "$aar" classes.jar > "$T/aars/$name.jar"
  case "$name" in
    monitor|espresso-idling-resource) ;;  # Robolectric's own, on the test classpath only
    *) unzip -qo "$T/aars/$name.jar" -d $T/classes ;;
  esac
done
# Libraries whose code reads their own R at run time: their resources go in with the app's.
for lib in core:androidx.core appcompat:androidx.appcompat lottie:com.airbnb.lottie glide:com.bumptech.glide; do
  name=${lib%%:*}
  rm -rf "$T/aars/$name-res" && mkdir -p "$T/aars/$name-res"
  unzip -qo "$T/aars/$name.aar" 'res/*' -d "$T/aars/$name-res"
  RES="$RES -S $T/aars/$name-res/res"
  PKGS="$PKGS:${lib#*:}"
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml $RES \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.ap_ --extra-packages $PKGS
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
PROPS
