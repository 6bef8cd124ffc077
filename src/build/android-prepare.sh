#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after dependency:build-classpath wrote the AAR lists.
#  1. unzips every AAR/apklib listed in target/aar-all.txt into target/aars/NN-<file>/ (NN = resolution order)
#  2. AAR: extracts classes.jar and libs/*.jar into target/classes (main scopes) or
#     target/test-classes (AARs only the test scope brings, e.g. androidx.test:monitor)
#     apklib: copies its src/ into target/generated-sources/apklib (its libs/*.jar are ignored)
#  3. runs aapt on src/main/res plus the res/ of every main AAR/apklib, writing R.java for the app
#     package, the library package com.valvato.library and every library package (--extra-packages),
#     and the resource apk target/resources.ap_
#  4. builds the stand-in of the native library Encrypt (stubs/native) into target/native
# Usage: android-prepare.sh <basedir> <build dir> <framework-res.apk>
set -euo pipefail
basedir=$1
target=$2
framework=$3

main_list="$target/aar-main.txt"   # dependency:build-classpath, includeScope=compile
all_list="$target/aar-all.txt"     # dependency:build-classpath, includeScope=test
aars="$target/aars"
gen="$target/generated-sources/r"
apklib_src="$target/generated-sources/apklib"
classes="$target/classes"
test_classes="$target/test-classes"

rm -rf "$aars" "$gen" "$apklib_src"
mkdir -p "$aars" "$gen" "$apklib_src" "$classes" "$test_classes"

split() { tr ':' '\n' < "$1" | grep -E '\.(aar|apklib)$' || true; }
mapfile -t main_aars < <(split "$main_list")
mapfile -t all_aars < <(split "$all_list")

is_main() {
  local x
  for x in "${main_aars[@]}"; do [ "$x" = "$1" ] && return 0; done
  return 1
}

res_args=(-S "$basedir/src/main/res")   # leftmost -S wins: the app's own resources first
extra=(com.valvato.library)
i=0
for f in "${all_aars[@]}"; do
  i=$((i + 1))
  name=$(basename "$f"); name=${name%.*}
  d="$aars/$(printf '%02d' "$i")-$name"
  mkdir -p "$d"
  unzip -qq -o "$f" -d "$d"
  if is_main "$f"; then dest="$classes"; else dest="$test_classes"; fi
  case "$f" in
    *.aar)
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qq -o "$j" -d "$dest"; fi
      done ;;
    *.apklib)
      if [ -d "$d/src" ]; then cp -r "$d/src/." "$apklib_src/"; fi ;;
  esac
  if is_main "$f"; then
    if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -n "$p" ]; then
      case " ${extra[*]-} " in *" $p "*) ;; *) extra+=("$p") ;; esac
    fi
  fi
done
extra_csv=$(IFS=:; echo "${extra[*]-}")

asset_args=()
if [ -d "$basedir/src/main/assets" ]; then asset_args=(-A "$basedir/src/main/assets"); fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$basedir/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$framework" \
  -J "$gen" \
  --extra-packages "$extra_csv" \
  -F "$target/resources.ap_"

# the Encrypt stand-in (System.loadLibrary("Encrypt") in natives/SecurityImpl)
if [ -f "$basedir/stubs/native/encrypt.c" ]; then
  jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  mkdir -p "$target/native"
  # the setting that the stand-in and the replacement server both read: a key and IV made anew for each build
  if [ ! -f "$target/native/encrypt.key" ]; then od -An -tx1 -N16 /dev/urandom | tr -d ' \n' > "$target/native/encrypt.key"; fi
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$target/native/libEncrypt.so" "$basedir/stubs/native/encrypt.c"
fi
