#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes where javac and surefire see them, links the app's resources with theirs through
# Debian's aapt (R for the app, for com.branovex.common and for each AAR package, and the resource
# package Robolectric reads) and writes Robolectric's test_config.properties.
set -euo pipefail
target=$(cd "$1" && pwd)
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools"
res_args=()
packages=com.branovex.common
for aar in "$target"/aar-files/*.aar; do
	name=$(basename "$aar" .aar)
	dir="$target/aars/$name"
	if [ ! -f "$dir/.done" ]; then
		rm -rf "$dir"
		unzip -q -o "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" > /dev/null
		for jar in "$dir"/libs/*.jar; do
			[ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" > /dev/null
		done
		if [ -d "$dir/res" ]; then
			# aapt 1 reads what aapt2 wrote only after these three rewrites
			find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
				-e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
				-e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
				-e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
			find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
		fi
		touch "$dir/.done"
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
		packages="$packages:$pkg"
	fi
done

gen="$target/generated-sources"
rm -rf "$gen/r.new"
mkdir -p "$gen/r.new"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
	-S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" -I "$framework" \
	--extra-packages "$packages" -J "$gen/r.new" -F "$target/app.ap_"
rm -rf "$gen/r"
mv "$gen/r.new" "$gen/r"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.branovex.android
EOF
