#!/usr/bin/env bash
# Build step run by the pom in generate-sources (no Android SDK here, Debian's aapt v1 instead):
#  1. unpacks each AAR (class-path order, from target/aars.txt): its jars go to target/classes,
#     its res/ is rewritten where aapt v1 can't read aapt2's forms;
#  2. links the app's resources over the AARs' with aapt into target/resources.ap_ and R.java;
#  3. writes an R class for each AAR package from its R.txt with the app's ids;
#  4. writes Robolectric's test_config.properties.
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
cd "$base"

aars="$target/aars"; gen="$target/r-src"
rm -rf "$aars" "$gen"; mkdir -p "$aars" "$gen" "$target/classes"
resargs=(); i=0
tr ':' '\n' < "$target/aars.txt" | grep -v '^$' > "$target/aar-files.txt"
while IFS= read -r aar; do
  i=$((i + 1)); d="$aars/$i"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
    unzip -q -o "$j" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[ ]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[ ]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    resargs+=(-S "$d/res")
  fi
done < "$target/aar-files.txt"

# a stand-in library under stubs/ with its own resources: stubs/<name>/AndroidManifest.xml and res/
for m in stubs/*/AndroidManifest.xml; do
  [ -f "$m" ] || continue
  d="$aars/stub-$(basename "$(dirname "$m")")"; mkdir -p "$d"; cp "$m" "$d/"
  resargs+=(-S "$(dirname "$m")/res")
  sed -n 's/.*<\([a-z-]*\) name="\([^"]*\)".*/\1 \2/p' "$(dirname "$m")"/res/values/*.xml |
    awk '$1 != "resources" && $1 != "item" { t = ($1 == "string-array" ? "array" : $1); print "int " t " " $2 " 0" }' > "$d/R.txt"
done

aapt package -f -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" --auto-add-overlay \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" --output-text-symbols "$target" >/dev/null

# R of each AAR package, with the ids the app's link gave them
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
for d in "$aars"/*; do
  [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] || continue
  out="$gen/${pkg//.//}/R.java"; [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; line[key] = $0; next }
    { key = $2 " " $3; if (!(key in line)) next; split(line[key], f, " ");
      v = line[key]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v);
      if (f[1] == "int[]") v = "new int[] " v;
      types[$2] = types[$2] "    public static " (f[1] == "int[]" ? "int[]" : "int") " " $3 " = " v ";\n" }
    END { print "package " pkg ";\npublic final class R {";
      for (t in types) print "  public static final class " t " {\n" types[t] "  }";
      print "}" }' "$target/R.txt" "$d/R.txt" > "$out"
done

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=$app_pkg
PROPS
