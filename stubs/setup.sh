#!/usr/bin/env bash
# Brings up the stand-ins on a Debian machine, as root; safe to run again.
#  - the USB token: SoftHSM2 behind stubs/token/passthrough.c, installed at the Windows
#    system32 path TokenManager looks for (%windir%\system32\viettel-ca.dll);
#  - the fixture: token "TOKEN1", PIN 12345678, an RSA key pair and a certificate from the
#    service's CA that expires on 2 Oct 2020, sharing CKA_ID 01;
#  - the certificate service stand-in (stubs/bccs-server) on 127.0.0.1:8089;
#  - the browser stand-in as the handler of http and https addresses.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
top=$(dirname "$here")
. "$here/env.sh"
pin=12345678

if ! command -v softhsm2-util >/dev/null || ! command -v pkcs11-tool >/dev/null || ! command -v xvfb-run >/dev/null \
   || ! [ -f /usr/include/p11-kit-1/p11-kit/pkcs11.h ] || ! command -v xdg-mime >/dev/null || ! command -v mvn >/dev/null \
   || ! command -v dbus-run-session >/dev/null || ! [ -x /usr/libexec/gvfsd-http ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq softhsm2 opensc libp11-kit-dev gcc maven \
    xvfb xauth x11-utils xdotool imagemagick libgtk-3-0 xdg-utils gvfs gvfs-backends dbus dbus-x11 >/dev/null
fi
mkdir -p "$STUB_STATE/tokens" "$STUB_STATE/lib" "$STUB_STATE/bccs" "$XDG_DATA_HOME/applications"

# the token and its driver
echo "directories.tokendir = $STUB_STATE/tokens" > "$SOFTHSM2_CONF"
gcc -shared -fPIC -O2 -I/usr/include/p11-kit-1 -o "$STUB_STATE/lib/passthrough.so" "$here/token/passthrough.c" -ldl
ln -sf "$STUB_STATE/lib/passthrough.so" "$windir\\system32\\viettel-ca.dll"

# the classpath the service stand-in runs with
(cd "$top" && mvn -B -q dependency:build-classpath -Dmdep.outputFile="$STUB_STATE/classpath" >/dev/null)

# the fixture
if ! softhsm2-util --show-slots 2>/dev/null | grep -q "Label:.*TOKEN1"; then
  softhsm2-util --init-token --free --label TOKEN1 --pin $pin --so-pin 87654321 >/dev/null
  java -cp "$(cat "$STUB_STATE/classpath")" "$here/bccs-server/BccsServer.java" fixture "$STUB_STATE/bccs" "$STUB_STATE/fixture"
  mod=$STUB_STATE/lib/passthrough.so
  pkcs11-tool --module "$mod" --token-label TOKEN1 --login --pin $pin --write-object "$STUB_STATE/fixture/key.der" \
    --type privkey --id 01 --label "Cong Ty Mau" --usage-sign >/dev/null
  pkcs11-tool --module "$mod" --token-label TOKEN1 --login --pin $pin --write-object "$STUB_STATE/fixture/pub.der" \
    --type pubkey --id 01 --label "Cong Ty Mau" >/dev/null
  pkcs11-tool --module "$mod" --token-label TOKEN1 --login --pin $pin --write-object "$STUB_STATE/fixture/cert.der" \
    --type cert --id 01 --label "Cong Ty Mau" >/dev/null
fi

# the certificate service
if ! (exec 3<>/dev/tcp/127.0.0.1/8089) 2>/dev/null; then
  nohup java -cp "$(cat "$STUB_STATE/classpath")" "$here/bccs-server/BccsServer.java" serve "$STUB_STATE/bccs" 8089 \
    >> "$STUB_STATE/bccs.log" 2>&1 &
  for i in $(seq 1 60); do (exec 3<>/dev/tcp/127.0.0.1/8089) 2>/dev/null && break; sleep 1; done
fi

# the browser
printf '[Desktop Entry]\nType=Application\nName=Browser stand-in\nExec=%s %%u\nMimeType=x-scheme-handler/http;x-scheme-handler/https;\n' \
  "$here/bin/browser-stub" > "$XDG_DATA_HOME/applications/browser-stub.desktop"
xdg-mime default browser-stub.desktop x-scheme-handler/http x-scheme-handler/https
echo "stand-ins ready in $STUB_STATE"
