#!/usr/bin/env bash
# Packages the manifest and src/main/res into target/resources.ap_ with Debian's aapt.
# Every resource keeps the id that the committed R.java gives it: values/public.xml pins the
# resources that exist under res/, values/ids.xml declares every id.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aapt
rm -rf "$out"
mkdir -p "$out"
cp -r src/main/res "$out/res"
mkdir -p "$out/res/values"

# "type name 0x7f..." for every int in R.java
awk '/static final class/ { type = $5 }
     /public static final int [A-Za-z0-9_]+=0x/ { split($5, kv, "="); sub(/;.*/, "", kv[2]); print type, kv[1], kv[2] }' \
  src/main/java/com/cybevel/android/R.java > "$out/r.txt"

# names that res/values declares, per type ("." in a style name stands as "_" in R)
valnames() { grep -ho "<$1 name=\"[^\"]*\"" src/main/res/values/*.xml 2>/dev/null | sed 's/.*name="\([^"]*\)"/\1/' || true; }

{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  while read -r type name id; do
    case "$type" in
      id) echo "  <item type=\"id\" name=\"$name\"/>" ;;
    esac
  done < "$out/r.txt"
  echo '</resources>'
} > "$out/res/values/ids.xml"

{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  while read -r type name id; do
    resname=""
    case "$type" in
      id) resname=$name ;;
      drawable) ls src/main/res/drawable*/"$name".* >/dev/null 2>&1 && resname=$name ;;
      layout|menu) [ -f "src/main/res/$type/$name.xml" ] && resname=$name ;;
      string|color) valnames "$type" | grep -qx "$name" && resname=$name ;;
      style) resname=$(valnames style | awk -v n="$name" '{ r = $0; gsub(/\./, "_", r); if (r == n) print $0 }' | head -1) ;;
    esac
    [ -n "$resname" ] && echo "  <public type=\"$type\" name=\"$resname\" id=\"$id\"/>"
  done < "$out/r.txt"
  echo '</resources>'
} > "$out/res/values/public.xml"

aapt package -f -M src/main/AndroidManifest.xml -S "$out/res" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
