#!/usr/bin/env bash
# Unpacks the support library AARs copied to target/aar (their classes.jar onto the class path),
# generates R for all six app packages with aapt, and writes Robolectric's test config.
set -e
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/r $T/aar/exploded
RES_ARGS=()
for scope in compile test; do
  for aar in $T/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    dir=$T/aar/exploded/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      unzip -q -o "$aar" -d "$dir"
      out=$T/classes; [ $scope = test ] && out=$T/test-classes
      [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    fi
    [ $scope = compile ] && [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${RES_ARGS[@]}" -J $T/r -F $T/resources.ap_ \
  --extra-packages com.selnero.doctor.sixhundredfiftyeight:com.selnero.doctor.sixhundredfiftythree:com.selnero.doctor.sixhundredfourtytwo:com.zenralix.mbroadcast.thinappfour:com.zenralix.mbroadcast.thinappthirtyone:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.v7.cardview:android.support.compat:android.support.coordinatorlayout
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.selnero.doctor.sixhundredfiftyfour
PROPS
