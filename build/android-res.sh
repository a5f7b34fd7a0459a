#!/usr/bin/env bash
# Android resource/AAR step for a Gradle-free Maven build (run by exec-maven-plugin in generate-sources).
#  - unpacks target/aar/*.aar (copied there by maven-dependency-plugin), merges each AAR's
#    classes.jar + libs/*.jar into target/classes (test-scope AARs into target/test-classes)
#  - aapt (v1): R.java for the app package, --extra-packages and every AAR package that has resources,
#    plus target/resources.ap_ (binary manifest + resources.arsc + compiled res/) for Robolectric
#  - writes com/android/tools/test_config.properties (what AGP writes) for Robolectric
set -euo pipefail
exec </dev/null
: "${BASEDIR:?}" "${TARGET:?}" "${APP_PACKAGE:?}"
CLASSES=${CLASSES:-$TARGET/classes}
TEST_CLASSES=${TEST_CLASSES:-$TARGET/test-classes}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
EXTRA_PACKAGES=${EXTRA_PACKAGES:-}
# framework attributes that AARs use but Android 10's framework-res lacks (API 30+)
NEW_FRAMEWORK_ATTRS=${NEW_FRAMEWORK_ATTRS:-lStar}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
GEN=$TARGET/generated-sources/aapt
AP=$TARGET/resources.ap_
CFG_DIR=$TARGET/generated-test-resources/aapt/com/android/tools

command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] || {
  echo "android-res.sh: needs Debian's aapt and framework-res.apk: apt-get install -y aapt android-framework-res" >&2
  exit 1
}

# unpack_aars DIR CLASSES_DEST: DIR/x.aar -> DIR/x/ ; classes.jar + libs/*.jar -> CLASSES_DEST
unpack_aars() {
  local dir=$1 dest=$2 aar d j
  mkdir -p "$dest"
  shopt -s nullglob
  for aar in "$dir"/*.aar; do
    d=${aar%.aar}
    if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
      rm -rf "$d" && mkdir -p "$d"
      (cd "$d" && jar xf "$aar")
      for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$dest" && jar xf "$j"); done
      if [ -d "$d/res" ]; then
        # aapt v1 does not know the <id name=".."/> tag that newer AARs use, nor framework attrs
        # newer than API 29 (framework-res.apk is Android 10): drop those from declare-styleables;
        # it also rejects a format on a framework attr inside a declare-styleable (constraintlayout)
        # and a percentage in a plain <dimen> (material)
        for v in "$d"/res/values*/*.xml; do
          sed -i -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
                 -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
                 -e 's|<attr name="\(android:[^"]*\)" format="[^"]*"|<attr name="\1"|g' \
                 -e 's|<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' "$v"
          for a in $NEW_FRAMEWORK_ATTRS; do sed -i -e "/<attr name=\"android:$a\"[[:space:]]*\/>/d" "$v"; done
        done
        # <macro> (aapt2 only, material 1.6+): inline every @macro/x reference, drop the definitions
        if grep -qs '<macro ' /dev/null "$d"/res/values*/*.xml; then
          sed -n 's|.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*|s#@macro/\1\\([^A-Za-z0-9_]\\)#\2\\1#g|p' \
            /dev/null "$d"/res/values*/*.xml > "$d/macros.sed"
          find "$d/res" -name '*.xml' -exec sed -i -f "$d/macros.sed" -e '/<macro name=/d' {} +
        fi
        # API 30+ qualifier dirs (color-v31, values-v34: dynamic colors, android:lStar, new framework
        # resources) cannot compile against Android 10's framework-res: drop them, base resources apply
        find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' \
          -exec rm -rf {} + 2>/dev/null || true
        # aapt v1 rejects a forward @id/x to an id that the same file declares later with @+id/x
        find "$d/res" -mindepth 2 -name '*.xml' ! -path '*/values*' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
      fi
      touch "$d/.unpacked"
    fi
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}
unpack_aars "$TARGET/aar" "$CLASSES"
[ -d "$TARGET/aar-test" ] && unpack_aars "$TARGET/aar-test" "$TEST_CLASSES"

# library res dirs (overlays after the app's own res, so the app wins) and their R packages
res_args=(-S "$BASEDIR/src/main/res")
packages=$EXTRA_PACKAGES
shopt -s nullglob
for d in "$TARGET"/aar/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # a library whose R.txt is non-empty needs an R class in its own package (AGP generates these too)
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    packages=${packages:+$packages:}$pkg
  fi
done
assets=()
[ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")

rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" ${packages:+--extra-packages "$packages"} \
  -F "$AP"

# library code still reads R.styleable.<S>_android_<attr> for the dropped attrs: alias each to the
# library's own <S>_<attr> (core's ColorStateListItem_lStar), so the field exists and is a valid index
for r in $(find "$GEN" -name R.java); do
  for a in $NEW_FRAMEWORK_ATTRS; do
    sed -i -E "s/^([[:space:]]*)public static (final )?int ([A-Za-z0-9_]+)_$a *= *([0-9]+);/&\n\1public static \2int \3_android_$a=\4;/" "$r"
  done
done

mkdir -p "$CFG_DIR"
cat > "$CFG_DIR/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$AP
android_custom_package=$APP_PACKAGE
EOF
