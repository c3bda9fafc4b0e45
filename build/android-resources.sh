#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): puts the AARs' classes on the class path and
# makes R.java and the resources APK that Robolectric loads, with Debian's aapt (v1).
# Usage: android-resources.sh TARGET_DIR
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
packages=()
res_args=()
for scope in main test; do
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  mkdir -p "$out"
  for aar in "$target"/aar/"$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null
    done
    [ "$scope" = main ] || continue
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    if [ -d "$dir/res" ]; then
      # aapt v1 rejects some of the newer XML the AARs hold: mend the copy.
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
        s#\s*<item name="android:(lStar|clipToOutline)">[^<]*</item>##g;
        s#\s*<attr name="android:(lStar|clipToOutline)"\s*/>##g;
        s#\s+android:(lStar|clipToOutline)="[^"]*"##g;
        s#\@android:color/system_[A-Za-z0-9_]+#\#FF808080#g;
        s#\@android:dimen/system_app_widget_background_radius#16dp#g;'
      res_args+=(-S "$dir/res")
    fi
  done
done
mkdir -p "$target/generated-sources/aapt" "$target/aapt"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/aapt" -F "$target/aapt/resources.ap_"
