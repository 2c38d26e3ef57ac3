#!/usr/bin/env bash
# Starts one MIDlet of the suite (MPlayer or Client) in MicroEmulator's window, with the
# replacement music server of stubs/ on 127.0.0.1 (reached as the JVM's HTTP proxy) and the
# phone's files (FileConnection roots c/ and e/) under run/home/.microemulator/filesystem.
set -e
cd "$(dirname "$0")"
midlet=${1:-MPlayer}
port=${PORT:-8712}
mvn -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/classes:$(cat target/classpath.txt)"
mkdir -p run/home
if [ -f target/classes/musicservice/MusicServer.class ]; then
  java -cp "$cp" musicservice.MusicServer "$port" & server=$!
  trap 'kill $server' EXIT
fi
if ! grep -qs '^ *[0-9]' /proc/asound/cards; then
  # No sound card: MMAPI plays into ALSA's null device.
  printf 'pcm.!default { type null }\nctl.!default { type null }\n' > run/asound.conf
  export ALSA_CONFIG_PATH="/usr/share/alsa/alsa.conf:$PWD/run/asound.conf"
fi
java -Duser.home="$PWD/run/home" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$cp" \
  org.microemu.app.Main --resizableDevice 240 320 --appclassloader system \
  --impl org.microemu.cldc.file.FileSystem "$midlet" --propertiesjad target/classes/suite.jad
