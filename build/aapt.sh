#!/usr/bin/env bash
# Makes R and the resources apk with Debian's aapt, from src/main/res and the AARs that
# maven-dependency-plugin copies to target/aar-files; unpacks each AAR to target/aars and puts its
# classes.jar and libs/*.jar in target/classes, so that Maven's class paths hold them.
set -euo pipefail
fw="${1:-/usr/share/android-framework-res/framework-res.apk}"
t=target; mkdir -p "$t/classes" "$t/generated-sources/r" "$t/aars"
args=(); pkgs=()
for a in "$t"/aar-files/*.aar; do
  d="$t/aars/$(basename "$a" .aar)/"
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$t/classes"; done
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
    args+=(-S "${d}res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" "${assets[@]}" -I "$fw" \
  ${extra:+--extra-packages "$extra"}
rm -f "$t/generated-sources/r/com/galrolin/caisse/Manifest.java"
