#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project root, after copy-dependencies has put the AARs
# in target/aar/main (the app's) and target/aar/all (the app's and the tests').
# - unpacks each AAR, patches its res for Debian's aapt v1, and links the app's resources with
#   them: R for the app, its libraries and renbedex.capture, and target/resources.ap_;
# - puts the AARs' classes in target/classes (the tests' own in target/test-classes);
# - writes Robolectric's test_config.properties and the kotlinc argument file.
# Arguments: the local Maven repository, the Kotlin version.
set -euo pipefail
repo=$1
kotlin=$2
root=$(pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/aar/unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar/unpacked" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

res_args=()
packages=("renbedex.capture")
main_jars=()
for aar in "$t"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/unpacked/$name
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  jars=()
  [ -f "$dir/classes.jar" ] && jars+=("$dir/classes.jar")
  for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && jars+=("$lib"); done
  if [ -f "$t/aar/main/$name.aar" ]; then
    into=$t/classes
    main_jars+=("${jars[@]}")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 rejects three constructs of newer AARs.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  else
    into=$t/test-classes
  fi
  for jar in "${jars[@]}"; do (cd "$into" && jar xf "$jar" && rm -rf META-INF); done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" \
  -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.fnbimk.rdc
EOF

# kotlinc reads the AARs' classes from their jars: from a class folder it misses nested classes.
classpath="$(cat "$t/compile.classpath"):$(IFS=:; echo "${main_jars[*]}")"
extensions=$repo/org/jetbrains/kotlin/kotlin-android-extensions/$kotlin/kotlin-android-extensions-$kotlin.jar
rm -rf "$t/kotlin-classes"
cat > "$t/kotlinc.args" <<EOF
-no-stdlib
-no-reflect
-nowarn
-Xskip-metadata-version-check
-Xnullability-annotations=@android.annotation:ignore
-Xnullability-annotations=@androidx.annotation:warn
-jvm-target
11
-classpath
$classpath
-d
$t/classes
-Xplugin=$extensions
-P
plugin:org.jetbrains.kotlin.android:package=com.fnbimk.rdc,plugin:org.jetbrains.kotlin.android:variant=main;$root/src/main/res,plugin:org.jetbrains.kotlin.android:features=views
$root/src/main/java
$root/stubs/android
$t/generated-sources/r
EOF
