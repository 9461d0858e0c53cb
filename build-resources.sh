#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs, makes R with Debian's aapt, and
# makes the key and hosts file that point the backend's host names at the stand-in on this machine.
set -euo pipefail
target=$(cd "$1" && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
res=() packages=()
for aar in "$target"/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar")
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
rm -rf "$target/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.lorleVia\n' \
  "$target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
# The backend's host names resolve to the stand-in on this machine; the ad hosts that twitchLogin
# checks resolve to another loopback address, as they do where no ad blocker runs.
hosts="app-server.example portal.example app-host.example backend.example api.example app-portal.example companion.example www.site.example app-backend.example"
{ echo "127.0.0.1 localhost $hosts"; echo "127.0.0.2 admob.com ads.google.com"; } > "$target/hosts"
if [ ! -f "$target/backend.jks" ]; then
  keytool -genkeypair -keystore "$target/backend.jks" -storepass changeit -keypass changeit -alias backend \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend stand-in" \
    -ext "SAN=$(printf 'dns:%s,' $hosts)ip:127.0.0.1" > /dev/null 2>&1
fi
