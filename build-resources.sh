#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class paths and links the app's and
# the AARs' resources with Debian's aapt into R.java and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
aars=target/aar/unpacked
rm -rf "$aars" target/generated-sources/r
mkdir -p "$aars" target/classes target/test-classes target/generated-sources/r target/android
res=() packages=()
unpack() { # unpack <aar list file> <classes dir>
    for aar in $(tr ':' ' ' < "$1"); do
        dir="$aars/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
        rm -f "$2/META-INF/MANIFEST.MF"
        if [ "$2" = target/classes ] && [ -d "$dir/res" ]; then
            # aapt v1 reads no aapt2-only <id name="x"/> in values.
            find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack target/aar/main.txt target/classes
unpack target/aar/test.txt target/test-classes
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets -J target/generated-sources/r \
    --extra-packages "$extra" -F target/android/resources.ap_
