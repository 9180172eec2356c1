#!/bin/bash
# Maven puts no AAR on a class path. For each AAR listed by dependency:build-classpath
# (target/aars.txt, in Maven's dependency order):
#  - unpack it under target/aar/, and its classes.jar + libs/*.jar into target/classes;
#  - make its res/ digestible by Debian's aapt v1 linking against framework-res API 29;
# then one aapt run over the app's res + every AAR's res writes R.java for the app and
# every library package (--extra-packages) and target/app.ap_ (binary resources), which
# Robolectric finds through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res) pkgs=()
mapfile -t aars < <(tr : '\n' < $T/aars.txt)
fwattrs=$(aapt dump resources $FW | grep -oE 'android:attr/\w+' | cut -d/ -f2 | sort -u)
# Old support-library AARs (android.support.*) are rewritten to AndroidX with Google's jetifier
jetify() {  # in.aar out.aar
  local J=$T/jetifier
  if [ ! -f $J/cp.txt ]; then
    mkdir -p $J
    cat > $J/pom.xml <<X
<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>jetifier</artifactId><version>1</version>
<dependencies><dependency><groupId>com.android.tools.build.jetifier</groupId><artifactId>jetifier-processor</artifactId><version>1.0.0-beta10</version></dependency></dependencies></project>
X
    cat > $J/Jetify.java <<X
public class Jetify { public static void main(String[] a) {
  com.android.tools.build.jetifier.processor.Processor.Companion.createProcessor3(
      com.android.tools.build.jetifier.core.config.ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
    .transform2(java.util.Set.of(new com.android.tools.build.jetifier.processor.FileMapping(new java.io.File(a[0]), new java.io.File(a[1]))), true, false);
} }
X
    mvn -q -B -f $J/pom.xml dependency:build-classpath -Dmdep.outputFile=cp.txt
  fi
  java -cp "$(cat $J/cp.txt)" $J/Jetify.java "$1" "$2" 2>/dev/null
}
for a in "${aars[@]}"; do
  [ -n "$a" ] || continue
  d=$T/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -p "$a" classes.jar > "$d.jar" 2>/dev/null || true
    if [[ $a != */androidx/* ]] && [ -s "$d.jar" ] && unzip -p "$d.jar" '*.class' 2>/dev/null | grep -ac 'android/support/' >/dev/null; then
      jetify "$a" "$d.jetified.aar"; a="$d.jetified.aar"
    fi
    rm -f "$d.jar"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || true; fi
    done
    if [ -d "$d/res" ]; then
      # resources for API 30+ cannot link against framework-res API 29: drop -v30.. dirs
      find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype egrep \
        -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
      # aapt2-only syntax: <id name=x/> tag; format= on android: attrs in declare-styleable
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      # aapt v1 cannot forward-reference ids: @id/x -> @+id/x outside values
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      # aapt2-only <macro name="x">value</macro> (material >= 1.6): put each value in place of @macro/x
      m=$(grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$d/res" | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#s|@macro/\1\\b|\2|g#' || true)
      if [ -n "$m" ]; then find "$d/res" -name '*.xml' -exec sed -i -e "$m" -e '/<macro name=/d' {} +; fi
      # framework attrs newer than API 29 (core >= 1.7: android:lStar, beside its own lStar, in
      # declare-styleable ColorStateListItem): drop them; R gets them back as aliases after aapt
      for x in $(grep -rhoE 'name="android:\w+"' "$d/res" | cut -d: -f2 | tr -d '"' | sort -u | comm -23 - <(echo "$fwattrs")); do
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E "/<(attr|item) name=\"android:$x\"/d" {} +
        echo "$x" >> "$d/newer-attrs.txt"
      done
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -A src/main/assets -M src/main/AndroidManifest.xml -I $FW "${res[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J $T/generated-sources/r -F $T/app.ap_
# library bytecode still reads R.styleable.<S>_android_<x> for the dropped attrs: alias <S>_<x>
for x in $(cat $T/aar/*/newer-attrs.txt 2>/dev/null | sort -u); do
  find $T/generated-sources/r -name R.java -exec sed -i -E \
    "s#^(\s*public static (final )?int )(\w+)_$x = (\w+);#&\n\1\3_android_$x = \4;#" {} +
done
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
P
