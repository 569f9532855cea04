#!/bin/bash
# Run by the build (pom.xml, generate-sources) in target/: unpacks the AARs that Maven copied to
# target/aars, puts their classes into target/classes, and links the app's resources with theirs
# into target/app.ap_ with aapt, which also writes an R class for every library package into
# target/gen. The app's own R.java stays, so aapt's one for it is dropped.
# Usage: link-resources.sh PROJECT_DIR FRAMEWORK_RES_APK
set -e
project=$1
rm -rf aar gen
mkdir -p aar gen classes tmp test-classes/com/android/tools
packages=''
res=''
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then
    # Debian's aapt rejects <id name="x"/>.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
    res="$res -S $d/res"
    packages="$packages:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$project/src/main/AndroidManifest.xml" \
  -S "$project/src/main/res" $res -I "$2" -J gen --extra-packages "${packages#:}" -F app.ap_
rm gen/com/welredex/livetvoldversionsupport/R.java
# Robolectric loads the app's resources from the linked APK.
echo "android_resource_apk=$PWD/app.ap_" > test-classes/com/android/tools/test_config.properties
