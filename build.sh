#!/bin/sh
# Does what Android's Gradle plugin would, then runs the tests.
set -e
npm ci
mvn -q dependency:copy-dependencies -DoutputDirectory=target/deps
cd target
cap=../node_modules/@capacitor/android/capacitor/src/main
res= pkgs=
for a in deps/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  if [ -d $d/res ]; then aapt2 compile --dir $d/res -o $d.zip; res="$res -R $d.zip"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt2 compile --dir $cap/res -o cap.zip
aapt2 compile --dir ../src/main/res -o app.zip
awk '/class/{t=$5} /int/{if(t=="style")gsub("_",".",$4); printf "com.dalmerio.magentaEmbudo:%s/%s = 0x%x\n",t,$4,$6}' ../src/main/java/com/dalmerio/magentaEmbudo/R.java >ids
aapt2 link -o app.ap_ -I deps/android-all-*.jar --manifest ../src/main/AndroidManifest.xml --auto-add-overlay \
  $res -R cap.zip -R app.zip -A ../src/main/assets -A $cap/assets --stable-ids ids \
  --java gen --custom-package com.getcapacitor.android --extra-packages "${pkgs#:}"
javac -d classes -cp "classes:deps/*" $(find gen $cap/java -name '*.java')
cd ..
mvn test
