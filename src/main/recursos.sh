#!/usr/bin/env bash
# Run by the build in target/. Maven puts no AAR on a class path: the classes of the AARs that the
# dependency plugin copied to aar/ (appcompat's, and androidx.test's monitor for Robolectric) go to
# classes/, and their resources are linked with the app's by Debian's aapt into nt.ap_. R.java stays
# as the first commit gives it: res/values/public.xml keeps its ids, so only the libraries' R
# classes are compiled here.
set -e
rm -rf r
mkdir -p r/java classes
S=
P=
for a in aar/*.aar; do
  d=r/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
  [ -d "$d/res" ] || continue
  # aapt 1 reads <item type="id"> where aapt 2 also takes <id>.
  grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/'
  S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  --extra-packages "${P#:}" -I /usr/share/android-framework-res/framework-res.apk -J r/java -F nt.ap_
rm r/java/pt/velbebex/nt/R.java
javac -nowarn -d classes $(find r/java -name R.java)
# aapt exits 0 even when it could not write its output.
test -s nt.ap_
