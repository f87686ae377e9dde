#!/usr/bin/env bash
# Run by Maven (generate-sources) after maven-dependency-plugin:list wrote target/aars.txt;
# its argument is the build directory (target/ by default).
# Needs bash, unzip, and Debian's aapt + android-framework-res.
#  1. unpack each AAR to target/aar/<group>.<artifact>/ and its classes.jar (+ libs/*.jar) into
#     target/classes, so javac and surefire see the library classes;
#  2. aapt: app res + every AAR's res -> target/generated-sources/r/com/taltalix/R.java and
#     target/resources.ap_ (binary resources + manifest), which Robolectric loads;
#  3. an R.java for each library package whose classes read their own R, from the library's
#     R.txt names with the final ids of target/R.txt.
set -euo pipefail
BASE=$(cd "$(dirname "$0")" && pwd)
T=${1:-$BASE/target}
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  echo "android-prep.sh: first run: apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"

RES=(-S "$BASE/src/main/res")   # on duplicate resources the first -S wins: app first
PKGS=()
while read -r line; do
  case "$line" in *:aar:*) ;; *) continue ;; esac
  aar=${line##*:}; aar=${aar%% *}                # "g:a:aar:v:scope:/path/x.aar"
  IFS=: read -r g a _ <<<"$line"
  d=$T/aar/$g.$a
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -f "$d/classes.jar" ] && [ -f "$d/R.txt" ]; then
    n=$(unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\$" || true)
    if [ "$n" -gt 0 ]; then PKGS+=("$pkg:$d"); fi
  fi
done < "$T/aars.txt"

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${RES[@]}" \
  --output-text-symbols "$T" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

for entry in "${PKGS[@]}"; do
  pkg=${entry%%:*}; d=${entry#*:}
  out=$T/generated-sources/r/${pkg//.//}; mkdir -p "$out"
  awk -v pkg="$pkg" '
    FNR==NR { k=$2 SUBSEP $3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k]=v; jt[k]=$1; next }
    { k=$2 SUBSEP $3; if ((k in val) && !(k in seen)) { seen[k]=1;
        body[$2]=body[$2] "    public static final " jt[k] " " $3 " = " val[k] ";\n" } }
    END { print "package " pkg ";\npublic final class R {"
          for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}" }' "$T/R.txt" "$d/R.txt" > "$out/R.java"
done
