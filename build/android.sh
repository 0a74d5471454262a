#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aar,
# puts their classes into target/classes (the tests' own AARs into target/test-classes), links the app's resources with theirs through Debian's
# aapt (R for the app and for each library package) and writes Robolectric's test_config.properties.
set -euo pipefail
framework=$1
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
aars=$target/aar
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=cn.sinata.xldutils
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 lacks the <id name=".."/> tag of newer libraries
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  if [ -f "$dir/classes.jar" ] && [ "$(unzip -p "$dir/classes.jar" | grep -acE 'android/support/(v7|design|annotation|v4/view|v4/content|v4/widget)/')" != 0 ]; then
    # built against the old support library: moved onto AndroidX as Gradle's jetifier would
    java "$base/build/Jetify.java" "$dir/classes.jar" "$target/classes"
  elif [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes"
  fi
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages=$packages:$package
done

# the test tools' AARs (Robolectric's androidx.test): classes only, for the tests
for aar in "$target"/aar-test/*.aar; do
  [ -f "$aars/$(basename "$aar")" ] && continue
  unzip -q -o -d "$target/test-classes" "$aar" classes.jar
  unzip -q -o -d "$target/test-classes" "$target/test-classes/classes.jar" && rm "$target/test-classes/classes.jar"
done

aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.garbenor.jkfit
EOF
