#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied, puts their classes
# on the class path, makes R and the resource table with Debian's aapt, and tells Robolectric where
# they are.
set -euo pipefail
cd "$(dirname "$0")/.."
build_dir=${1:-target}
rm -rf "$build_dir/aars" "$build_dir/generated-sources/r"
mkdir -p "$build_dir/aars" "$build_dir/classes" "$build_dir/generated-sources/r" "$build_dir/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=com.belrero.lib:com.belrero.sharelib
for f in "$build_dir"/aar-files/*.aar; do
  d=$build_dir/aars/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  unzip -qo "$d/classes.jar" -d "$build_dir/classes" -x "META-INF/*" || [ $? = 11 ]
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); fi
done
aapt package -f -m -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -J "$build_dir/generated-sources/r" \
  -F "$build_dir/resources.ap_" --extra-packages "$pkgs"
top=$(pwd)
mkdir -p src/main/assets
cat > "$build_dir/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$top/src/main/assets
android_resource_apk=$top/$build_dir/resources.ap_
android_custom_package=com.belrero.guanshenguangle
PROPS
