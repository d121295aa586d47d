#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied to
# target/aars, generates R with Debian's aapt, writes Robolectric's test_config.properties and
# builds the host native libraries (stubs/native and src/main/cpp) into target/native.
set -euo pipefail
top=$(pwd)
t=$top/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/native" "$t/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes" || [ $? -eq 1 ]
    if [ -d "$dir/res" ]; then
        # Android 10's aapt reads neither <id name=.../>, format on android: attributes, nor lStar.
        find "$dir/res" -path '*/values*' -name '*.xml' | while read -r f; do
            sed -i -E -e 's#<id name="([^"]*)"[ ]*/>#<item type="id" name="\1"/>#g' \
                -e '/<attr [^>]*name="android:/ s# format="[^"]*"##' \
                -e '/android:lStar/d' "$f"
        done
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -A src/main/assets -S src/main/res "${res_args[@]}" \
    -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.solmerel.voice.nw
EOF

jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
jni=(-I "$jdk/include" -I "$jdk/include/linux")
n=$t/native
gcc -shared -fPIC -o "$n/libstlport_shared.so" stubs/native/empty.c
gcc -shared -fPIC -o "$n/libfmodstudio.so" stubs/native/empty.c
g++ -shared -fPIC -O2 -Wl,-soname,libfmod.so -I stubs/native -o "$n/libfmod.so" stubs/native/fmod.cpp -lpthread
g++ -shared -fPIC -O2 "${jni[@]}" -I stubs/native -o "$n/libmylibrary.so" src/main/cpp/mylibrary.cpp \
    -L "$n" -lfmod -Wl,-rpath,'$ORIGIN' -lpthread
