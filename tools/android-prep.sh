#!/usr/bin/env bash
# Android build step that Maven cannot express by itself (run by exec-maven-plugin in generate-sources).
#   android-prep.sh BASEDIR BUILD_DIR APP_PACKAGE
# Input : BUILD_DIR/aar/main/*.aar and BUILD_DIR/aar/test/*.aar (copied by maven-dependency-plugin)
# Output: - classes of every AAR (classes.jar + libs/*.jar) in BUILD_DIR/classes (main) or
#           BUILD_DIR/test-classes (test-only AARs); META-INF/*.kotlin_module renamed per AAR, since
#           two AARs may ship the same module file name (androidx.core and youtube-player: core_release)
#         - BUILD_DIR/resources.ap_ : app res + all AAR res linked by Debian's aapt (v1) against
#           framework-res.apk (API 29); ids of the app's own resources are pinned by res/values/public.xml
#         - BUILD_DIR/generated-sources/aapt : R.java of every AAR package (ids of that merged table);
#           the app keeps its hand-written R.java files (generated ones for those packages are dropped)
#         - BUILD_DIR/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
base=$1 out=$2 pkg=$3
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aapt=${AAPT:-aapt}
work=$out/aar-x
stamp=$out/android-prep.stamp
manifest=$base/src/main/AndroidManifest.xml
test_manifest=$base/src/test/AndroidManifest.xml
if [ ! -f "$manifest" ]; then  # no manifest yet: a minimal one, enough to link the library resources
  mkdir -p "$out/min-manifest"; manifest=$out/min-manifest/AndroidManifest.xml
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s"/>\n' "$pkg" > "$manifest"
fi
[ -f "$test_manifest" ] || test_manifest=

# Up to date? (nothing under aar/, res/, the manifests or pom.xml is newer than the stamp)
if [ -f "$stamp" ] && [ -d "$out/classes" ] && [ -z "$(find "$out/aar" "$base/src/main/res" "$manifest" \
      "$test_manifest" "$base/pom.xml" "$0" -newer "$stamp" -print -quit 2>/dev/null)" ]; then
  echo "android-prep: up to date"; exit 0
fi
command -v "$aapt" >/dev/null || { echo "android-prep: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$fw" ] || { echo "android-prep: $fw missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$work" "$out/generated-sources/aapt"
if [ ! -f "$test_manifest" ]; then  # tests: the app's manifest plus the activity Compose tests host
  mkdir -p "$out/test-manifest"; test_manifest=$out/test-manifest/AndroidManifest.xml
  if grep -q '</application>' "$manifest"; then
    sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true"/>\n    </application>#' "$manifest" > "$test_manifest"
  else
    sed 's#/>[[:space:]]*$#><application><activity android:name="androidx.activity.ComponentActivity" android:exported="true"/></application></manifest>#' "$manifest" > "$test_manifest"
  fi
fi
mkdir -p "$work" "$out/classes" "$out/test-classes" "$out/generated-sources/aapt"

# 1. classes
for scope in main test; do
  dest=$out/classes; [ $scope = test ] && dest=$out/test-classes
  for aar in "$out/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    n=$(basename "$aar" .aar); d=$work/$scope/$n
    mkdir -p "$d"
    unzip -qq -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || [ $? -eq 11 ]
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qq -o "$j" -d "$dest" -x 'META-INF/*.kotlin_module' 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]
      mkdir -p "$dest/META-INF"
      for m in $(unzip -Z1 "$j" 2>/dev/null | grep '^META-INF/.*\.kotlin_module$' || true); do
        unzip -p "$j" "$m" > "$dest/META-INF/$n.$(basename "$m")"
      done
    done
  done
done

# 2. resources. Library res is copied and filtered: Debian's aapt links against API 29, so
#    references to newer framework attributes (android:lStar, API 31) are dropped.
newattrs='lStar'
res_args=()
[ -d "$base/src/main/res" ] && res_args+=(-S "$base/src/main/res")
pkgs=()
for d in "$work"/main/* "$work"/test/*; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != "$pkg" ] && pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 also lacks aapt2's <id name=".."/> shorthand
    find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e "/<(attr|item) name=\"android:($newattrs)\"/d" -e "s/ android:($newattrs)=\"[^\"]*\"//g" \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'

    res_args+=(-S "$d/res")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
"$aapt" package -f -m --auto-add-overlay --non-constant-id -M "$test_manifest" -I "$fw" "${res_args[@]}" \
    -F "$out/resources.ap_" -J "$out/generated-sources/aapt" --extra-packages "$extra" \
    --output-text-symbols "$out"
# the app keeps its own (hand-written) R classes
for r in $(cd "$out/generated-sources/aapt" && find . -name R.java); do
  if [ -f "$base/src/main/java/$r" ] || [ -f "$base/src/main/kotlin/$r" ]; then rm "$out/generated-sources/aapt/$r"; fi
done
rm -f "$out/generated-sources/aapt/$(echo "$pkg" | tr . /)/R.java"
mpkg=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
rm -f "$out/generated-sources/aapt/$(echo "$mpkg" | tr . /)/R.java"

# 3. Robolectric build-system configuration (binary resources)
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$test_manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
EOF
touch "$stamp"
echo "android-prep: $(ls "$out/aar/main" | wc -l) main + $(ls "$out/aar/test" 2>/dev/null | wc -l) test AARs, ${#pkgs[@]} R packages"
