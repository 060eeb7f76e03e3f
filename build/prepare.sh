#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the aars into the class folders, makes R
# for the app, its two SDK packages and every aar with aapt, writes Robolectric's test config, and
# makes the stand-in server's TLS key and the trust store the app is started with.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/assets" "$T/standin"
rm -rf "$T/aar-x" && mkdir -p "$T/aar-x"
pkgs=in.lanmerel.sdk:lanmerel.com.lanmerel_otp
res=()
for kind in aar aar-test; do
  dest=$T/classes; [ $kind = aar-test ] && dest=$T/test-classes
  for a in "$T/$kind"/*.aar; do
    [ -e "$a" ] || continue
    [ $kind = aar-test ] && [ -e "$T/aar/$(basename "$a")" ] && continue
    d=$T/aar-x/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest" -x "META-INF/*" 2>/dev/null || true
    if [ $kind = aar ]; then
      pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      [ -d "$d/res" ] && res+=(-S "$d/res")
    fi
  done
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
# the Aadhaar gateway's key pair: the stand-in gateway holds the private key, and the app carries
# the certificate as the asset that the string uidai_certificate names
if [ ! -f "$T/standin/uidai.p12" ]; then
  keytool -genkeypair -alias uidai -keyalg RSA -keysize 2048 -validity 3650 -dname CN=uidai-standin \
    -storetype PKCS12 -keystore "$T/standin/uidai.p12" -storepass changeit -keypass changeit -noprompt
fi
keytool -exportcert -alias uidai -keystore "$T/standin/uidai.p12" -storepass changeit \
  -file "$T/assets/$(sed -n 's/.*name="uidai_certificate">\([^<]*\)<.*/\1/p' src/main/res/values/sdk_strings.xml)"
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -J "$T/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$T/assets" -I "$FRAMEWORK" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
PROPS

# the stand-in servers' TLS key, valid for every host name in stubs/hosts, and the app's trust store
if [ ! -f "$T/standin/trust.jks" ] || [ stubs/hosts -nt "$T/standin/trust.jks" ]; then
  rm -f "$T/standin/server.jks" "$T/standin/trust.jks"
  san=$(awk '!/^#/ && NF>1 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "SAN=$san" -keystore "$T/standin/server.jks" -storepass changeit -keypass changeit -noprompt
  keytool -exportcert -alias standin -keystore "$T/standin/server.jks" -storepass changeit -file "$T/standin/server.cer"
  keytool -importcert -alias standin -file "$T/standin/server.cer" -keystore "$T/standin/trust.jks" \
    -storepass changeit -noprompt
fi
