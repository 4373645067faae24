#!/bin/sh
# Compiles the resources with Debian's aapt/aapt2 (package "aapt").
# 1) app-ids.apk : the app's ids only (breaks the app <-> stand-in reference cycle)
# 2) htc.apk     : stand-in for the maker's framework resources, package id 0x02 (stubs/res)
# 3) app.apk     : the app's resources, ids pinned by res/values/public.xml; R.java into -J
set -e
FR=/usr/share/android-framework-res/framework-res.apk
OUT=target/res
mkdir -p $OUT/res-ids/values $OUT/ids target/generated-sources/r
{ echo '<resources>'; grep 'type="id"' src/main/res/values/public.xml; echo '</resources>'; } > $OUT/res-ids/values/public.xml
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.htc.android.Stock"/>' > $OUT/ids/AndroidManifest.xml
aapt package -f -M $OUT/ids/AndroidManifest.xml -S $OUT/res-ids -I $FR -F $OUT/app-ids.apk
aapt2 compile --dir stubs/res -o $OUT/htc-res.zip
aapt2 link -o $OUT/htc.apk -I $FR -I $OUT/app-ids.apk --manifest stubs/AndroidManifest.xml \
  --package-id 0x02 --allow-reserved-package-id --stable-ids stubs/stable-ids.txt $OUT/htc-res.zip
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -I $FR -I $OUT/htc.apk \
  -F $OUT/app.apk -J target/generated-sources/r
