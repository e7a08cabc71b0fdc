#!/usr/bin/env bash
# Android build step for Maven (called by maven-antrun-plugin).
#   main: unpack the AARs that maven-dependency-plugin copied to target/aar-files/, put their
#         classes.jar (+ libs/*.jar) into target/classes, then run aapt (v1, Debian package `aapt`)
#         over the app's res/ and every AAR's res/ -> target/generated-sources/r/**/R.java
#         (app package, extra app packages, each library package with resources) and
#         target/resources.ap_ (binary resources + manifest + assets) for Robolectric.
#   test: unpack test-only AARs (target/test-aar-files/) and put their classes into target/test-classes.
# Usage: android-res.sh main <basedir> <builddir> <extra-app-R-packages ':'-separated> <framework-res.apk> <android-all.jar>
#        android-res.sh test <basedir> <builddir>
set -euo pipefail
mode=$1; base=$2; out=$3

unzip_to() {  # unzip_to <zip> <dir> [unzip -x patterns...]
  local zip=$1 dir=$2; shift 2
  mkdir -p "$dir"
  if command -v unzip >/dev/null; then unzip -qqo "$zip" -d "$dir" "$@"
  else (cd "$dir" && jar xf "$zip"); fi
}

unpack_aars() {  # unpack_aars <dir with *.aar> <unpack dir> <classes dir>
  local src=$1 dst=$2 classes=$3
  rm -rf "$dst"; mkdir -p "$dst" "$classes"
  [ -d "$src" ] || return 0
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    local d="$dst/$(basename "$aar" .aar)"
    unzip_to "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip_to "$j" "$classes"; fi
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF"   # keep META-INF/*.kotlin_module: kotlinc needs them
}

# aapt v1 predates some syntax that AARs built with aapt2 use; rewrite it in the unpacked copies.
patch_res_for_aapt1() {
  find "$1" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
}

if [ "$mode" = test ]; then
  # copy-dependencies(includeScope=test) also copies the main AARs: keep only the test-only ones
  mkdir -p "$out/test-aar-files"
  for f in "$out"/test-aar-files/*.aar; do
    if [ -e "$f" ] && [ -e "$out/aar-files/$(basename "$f")" ]; then rm -f "$f"; fi
  done
  unpack_aars "$out/test-aar-files" "$out/test-aars" "$out/test-classes"
  exit 0
fi

extra_app_pkgs=$4; framework=$5; android_all=$6
aars="$out/aars"
gen="$out/generated-sources/r"          # R of the app's own packages: compiled by kotlinc and javac
genlib="$out/generated-sources/r-libs"  # R of library packages: compiled by javac only
manifest="$base/src/main/AndroidManifest.xml"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

unpack_aars "$out/aar-files" "$aars" "$out/classes"
patch_res_for_aapt1 "$aars"

# Debian's framework-res.apk is API 29. Public android:attr ids added since (android:lStar, used by
# androidx.core's ColorStateListItem, ...) are taken from android-all's android.R$attr and compiled into a
# small second "android" package that aapt gets as a second -I: aapt then knows them with their real ids.
extra_fw="$out/android-extra-attrs"
rm -rf "$extra_fw"; mkdir -p "$extra_fw/res/values"
n29=$(aapt dump resources "$framework" | sed -n 's/^ *type 0 configCount=[0-9]* entryCount=\([0-9]*\).*/\1/p' | head -1)
{
  echo '<resources>'
  javap -cp "$android_all" -constants 'android.R$attr' \
    | awk -v min=$((0x01010000 + n29)) '/public static final int/ { v=$NF; sub(";","",v); if (v+0 >= min) {
        printf "  <attr name=\"%s\"/>\n  <public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>\n", $(NF-2), $(NF-2), v } }'
  echo '</resources>'
} > "$extra_fw/res/values/attrs.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$extra_fw/AndroidManifest.xml"
aapt package -f -x -M "$extra_fw/AndroidManifest.xml" -S "$extra_fw/res" -F "$extra_fw/android-extra-attrs.apk"

rm -rf "$gen" "$genlib" "$out/r-all"; mkdir -p "$gen" "$genlib" "$out/r-all"
res_args=(-S "$base/src/main/res")      # first -S = highest priority (app overrides libraries)
pkgs=()
for d in "$aars"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # a library needs its own R class when it declares resources (R.txt non-empty)
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra="$extra_app_pkgs"
for p in "${pkgs[@]}"; do extra="$extra:$p"; done
extra=${extra#:}

assets_args=()
[ -d "$base/src/main/assets" ] && assets_args=(-A "$base/src/main/assets")

set -x
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" -I "$extra_fw/android-extra-attrs.apk" "${res_args[@]}" "${assets_args[@]}" \
  -J "$out/r-all" --extra-packages "$extra" -F "$out/resources.ap_" \
  2> >(grep -v 'entry index(.*) is beyond type entryCount\|entry count inconsistent' >&2)
{ set +x; } 2>/dev/null

# aapt v1 writes every R.java with all app+library resources and long javadoc: strip comments (56 MB -> 11 MB
# for the prototype), then split app packages from library packages.
find "$out/r-all" -name R.java -print0 | xargs -0 perl -0pi -e 's{/\*.*?\*/}{}gs; s{\n\s*\n}{\n}g'
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
for p in $app_pkg ${extra_app_pkgs//:/ }; do
  rel=${p//.//}
  mkdir -p "$gen/$rel"; mv "$out/r-all/$rel/R.java" "$gen/$rel/R.java"
done
cp -r "$out/r-all/." "$genlib/"; rm -rf "$out/r-all"
find "$genlib" -type d -empty -delete
