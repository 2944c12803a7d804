#!/usr/bin/env bash
# Maven's initialize step: unpacks the AndroidX AARs that maven-dependency-plugin copied, makes the
# resource table and the R classes with Debian's aapt, and writes Robolectric's test config.
set -eu
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar-res" "$t/generated-sources/r"
res_args=()
packages=()
for scope in main test; do
  out="$t/classes"
  [ "$scope" = test ] && out="$t/test-classes"
  for aar in "$t/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$t/aar-res/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 reads the API 29 framework: no android:lStar, and no <id> tags in values.
      for xml in "$dir"/res/values*/*.xml; do
        if [ -f "$xml" ]; then
          sed -i -e '/android:lStar/d' -e 's#<id name="\([^"]*\)"[^/>]*/>#<item type="id" name="\1"/>#g' "$xml"
        fi
      done
      res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/app-res.apk"
# androidx.core reads this attribute index under its android: name.
sed -i 's/\(public static \(final \)\?int ColorStateListItem_lStar *= *\([0-9a-fx]*\);\)/\1 public static final int ColorStateListItem_android_lStar=\3;/' \
  "$t/generated-sources/r/androidx/core/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app-res.apk
android_custom_package=com.fenvelor.cctvscanner
PROPS
