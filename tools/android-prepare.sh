#!/bin/sh
# Prepares the Android parts a Maven build cannot do by itself. Called by maven-antrun-plugin in
# generate-sources, after maven-dependency-plugin has copied every AAR to target/aar/files/{main,test}.
#  1. unpacks each AAR into target/aar/{main,test}/<artifact>/ (classes.jar, libs/, res/, manifest);
#  2. extracts the classes of every main AAR into target/classes and of every test-only AAR into
#     target/test-classes, so that both the Kotlin compile and Surefire see them;
#  3. runs aapt (aapt1) over the app's res/ plus every AAR's res/, writing target/resources.ap_ and R.java
#     for the app and every library package into target/generated-sources/r;
#  4. checks that aapt gave the app's resources exactly the ids of the hand-written R.java, then drops
#     aapt's app R (the hand-written one stays the app's R class);
#  5. writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
# Usage: android-prepare.sh TARGET_DIR MANIFEST APP_RES_DIR HANDWRITTEN_R FRAMEWORK_RES AAPT
set -eu
T=$1; MANIFEST=$2; APPRES=$3; HANDR=$4; FW=$5; AAPT=${6:-aapt}
APPPKG=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)

mkdir -p "$T/classes" "$T/test-classes"
rm -rf "$T/aar/main" "$T/aar/test"
for scope in main test; do
  case $scope in main) dest="$T/classes" ;; *) dest="$T/test-classes" ;; esac
  [ -d "$T/aar/files/$scope" ] || continue
  for aar in "$T"/aar/files/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar/$scope/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    # aapt1 predates the <id name="x"/> shorthand that aapt2-built AARs use.
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
  done
done

# aapt: app res first (highest priority), then each AAR's res.
set -- -S "$APPRES"
PKGS=""
for d in "$T"/aar/main/* "$T"/aar/test/*; do
  [ -d "$d" ] || continue
  [ -d "$d/res" ] && set -- "$@" -S "$d/res"
  p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  case ":$PKGS:" in *":$p:"*) ;; *) [ -n "$p" ] && [ "$p" != "$APPPKG" ] && PKGS="${PKGS:+$PKGS:}$p" ;; esac
done
GEN="$T/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay --non-constant-id \
  -M "$MANIFEST" "$@" -I "$FW" -J "$GEN" -F "$T/resources.ap_" \
  --min-sdk-version 24 --target-sdk-version 34 \
  --extra-packages "$PKGS"

# The hand-written R must agree with aapt's ids; then aapt's copy of the app R is dropped.
GENR="$GEN/$(echo "$APPPKG" | tr . /)/R.java"
ids() { awk '/class [a-z_]+ *\{/{match($0,/class [a-z_]+/); c=substr($0,RSTART+6,RLENGTH-6)} /static (final )?int [A-Za-z0-9_]+ *= *0x/{n=$0; sub(/.*int /,"",n); sub(/ *=.*/,"",n); v=$0; sub(/.*= */,"",v); sub(/;.*/,"",v); print c"."n"="tolower(v)}' "$1"; }
ids "$HANDR" | sort > "$T/r-handwritten.txt"
ids "$GENR" | sort > "$T/r-aapt.txt"
missing=$(comm -23 "$T/r-handwritten.txt" "$T/r-aapt.txt")
if [ -n "$missing" ]; then
  echo "android-prepare: ids of the hand-written R.java that aapt did not give:" >&2
  echo "$missing" >&2
  exit 1
fi
rm -f "$GENR"

# Robolectric's build-system API (binary resources mode).
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APPPKG
PROPS
echo "android-prepare: $(ls -d "$T"/aar/main/* | wc -l) main AARs, $(ls -d "$T"/aar/test/* 2>/dev/null | wc -l) test AARs, packages: $PKGS"
