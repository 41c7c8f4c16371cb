#!/usr/bin/env bash
# Puts the module's AARs to use: unzips each one's classes.jar (and libs/*.jar) into target/classes
# (test-only AARs into target/test-classes) and, when the module has an AndroidManifest.xml, makes R
# and the resource table with Debian's aapt from the module's res/ and the AARs' res/.
# Args: target dir, module dir, framework-res.apk, extra "resdir=package" pairs (space separated).
set -euo pipefail
target=$1 module=$2 framework=$3 extra=${4:-}
mkdir -p "$target/classes" "$target/test-classes" "$target/aar-res"
rm -rf "$target/aar-assets"
unpack() { # aar, classes dir
  local aar=$1 dest=$2 tmp
  tmp=$(mktemp -d)
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'assets/*' 'AndroidManifest.xml' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$dest" 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ "$dest" = "$target/classes" ] && [ -d "$tmp/assets" ]; then
    mkdir -p "$target/aar-assets" && cp -r "$tmp/assets/." "$target/aar-assets/"
  fi
  if [ "$dest" = "$target/classes" ] && [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    local name; name=$(basename "$aar" .aar)
    rm -rf "$target/aar-res/$name"; mkdir -p "$target/aar-res/$name"
    cp -r "$tmp/res" "$tmp/AndroidManifest.xml" "$target/aar-res/$name/"
    # aapt (v1) reads ids declared as <item type="id">, not the newer <id> tag.
    find "$target/aar-res/$name/res" -path '*/values*' -name '*.xml' -exec \
      sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
  fi
  rm -rf "$tmp"
}
for aar in "$target"/aars/main/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/all/*.aar; do
  [ -f "$aar" ] && [ ! -f "$target/aars/main/$(basename "$aar")" ] && unpack "$aar" "$target/test-classes"
done

manifest=$module/src/main/AndroidManifest.xml
[ -f "$manifest" ] || exit 0
args=() packages=()
[ -d "$module/src/main/res" ] && args+=(-S "$module/src/main/res")
# The app's assets and its libraries' (aapt takes one folder).
rm -rf "$target/assets" && mkdir -p "$target/assets"
[ -d "$target/aar-assets" ] && cp -r "$target/aar-assets/." "$target/assets/"
[ -d "$module/src/main/assets" ] && cp -r "$module/src/main/assets/." "$target/assets/"
args+=(-A "$target/assets")
for pair in $extra; do args+=(-S "${pair%%=*}"); packages+=("${pair#*=}"); done
for dir in "$target"/aar-res/*/; do
  [ -d "$dir/res" ] || continue
  args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r"
extra_args=()
[ ${#packages[@]} -gt 0 ] && extra_args=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$manifest" "${args[@]}" \
  -I "$framework" "${extra_args[@]}" -F "$target/resources.ap_"
package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$package
PROPS
