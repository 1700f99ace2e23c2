#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths, compiles
# src/main/res with the AARs' resources into target/resources.ap_ (with the assets) for Robolectric,
# writes the libraries' R classes, and checks that aapt gives the app's resources the ids R.java holds.
# Needs Debian's aapt and android-framework-res (API 29).
set -euo pipefail
cd "$(dirname "$0")/.."
ANDROID_ALL=$1
T=${2:-$PWD/target}
FW=/usr/share/android-framework-res/framework-res.apk
U=$T/aar-unpacked
rm -rf "$U" "$T/generated-sources/r" && mkdir -p "$U" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # $1 folder of AARs, $2 classes folder
  for aar in "$1"/*.aar; do
    d=$U/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
unpack "$T/aar" "$T/classes"
if [ -d "$T/aar-test" ]; then unpack "$T/aar-test" "$T/test-classes"; fi
rm -rf "$T"/classes/META-INF/versions "$T"/test-classes/META-INF/versions "$T"/classes/module-info.class "$T"/test-classes/module-info.class

# aapt v1 reads no <id name=".."/> shorthand.
grep -rl '<id name=' "$U"/*/res 2>/dev/null | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'

# The android attrs of android-all that API 29's framework-res lacks, at their public ids.
X=$T/extra-android && rm -rf "$X" && mkdir -p "$X/res/values"
aapt dump resources "$FW" | sed -n 's#.*spec resource 0x[0-9a-f]* android:attr/\([^:]*\):.*#\1#p' | sort -u > "$X/have"
{ echo '<resources>'
  javap -constants -classpath "$ANDROID_ALL" 'android.R$attr' \
    | sed -n 's/.*public static final int \([A-Za-z0-9_]*\) = \([0-9]*\);/\1 \2/p' \
    | while read -r name id; do
        grep -qx "$name" "$X/have" || printf '<attr name="%s"/><public type="attr" name="%s" id="0x%08x"/>\n' "$name" "$name" "$id"
      done
  echo '</resources>'; } > "$X/res/values/attrs.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$X/AndroidManifest.xml"
aapt package -f -x -M "$X/AndroidManifest.xml" -S "$X/res" -F "$X/extra.apk" 2>/dev/null

pkgs=$(for m in "$U"/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1; done | sort -u | paste -sd:)
res=(); for r in "$U"/*/res; do if [ -d "$r" ]; then res+=(-S "$r"); fi; done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -I "$X/extra.apk" \
  -S src/main/res "${res[@]}" -A src/main/assets --custom-package com.cyvitor.common --extra-packages "$pkgs" \
  -m -J "$T/generated-sources/r" -F "$T/resources.ap_" 2> >(grep -v "beyond type entryCount" >&2)

# The committed R.java is the app's R: every resource of ours must get the id it holds there.
GEN=$T/generated-sources/r/com/cyvitor/common/R.java
python3 - "$GEN" src/main/java/com/cyvitor/common/R.java <<'PY'
import re, sys
def ids(path):
    out, kind = {}, None
    for line in open(path):
        m = re.search(r'class (\w+) \{', line)
        if m: kind = m.group(1)
        m = re.search(r'static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and kind != 'styleable': out[(kind, m.group(1))] = int(m.group(2), 0)
    return out
gen, fixed = ids(sys.argv[1]), ids(sys.argv[2])
bad = [f"{k[0]}.{k[1]}: aapt {gen[k]} R.java {v}" for k, v in fixed.items() if k in gen and gen[k] != v]
if bad: sys.exit("R.java ids differ from aapt's:\n" + "\n".join(bad))
PY
rm "$GEN"

C=$T/test-classes/com/android/tools && mkdir -p "$C"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.cyvitor.common\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$C/test_config.properties"
