#!/bin/sh
# Makes R and the resource package from src/main/res (Debian's aapt), builds the stand-in of the
# phone framework's resources, and tells Robolectric where both are.
set -e
T=$1
FW=$2
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets -I "$FW" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.oppo.alarmclock
EOP
python3 stubs/oppo-framework-res/build.py "$T" "$FW"
