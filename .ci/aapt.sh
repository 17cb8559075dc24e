#!/bin/sh
# Makes the R classes and the resource apk: $1 framework-res.apk, $2 unpacked AARs, $3 target, $4 R packages.
set -e
res=""
for r in "$2"/*/res; do [ -d "$r" ] && res="$res -S $r"; done
mkdir -p src/main/res src/main/assets "$3/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
  -S src/main/res $res -A src/main/assets --extra-packages "$4" \
  -J "$3/generated-sources/r" -F "$3/resources.ap_"
