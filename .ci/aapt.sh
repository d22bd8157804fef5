#!/bin/bash
# Builds assets/dbs.zip from src/main/sql/sqdb.sql, unpacks the AARs onto the class path and links src/main/res with theirs into R.java and resources.ap_.
set -e
T=target; mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools $T/assets
rm -f $T/assets/sqdb.db3 $T/assets/dbs.zip
python3 -c "import sqlite3,sys,zipfile;c=sqlite3.connect('$T/assets/sqdb.db3');c.executescript(open('src/main/sql/sqdb.sql').read());c.commit();c.close();zipfile.ZipFile('$T/assets/dbs.zip','w',zipfile.ZIP_DEFLATED).write('$T/assets/sqdb.db3','sqdb.db3')"
rm $T/assets/sqdb.db3
for a in $T/aars/*.aar; do n=$(basename $a .aar); rm -rf $T/aar/$n; mkdir -p $T/aar/$n; unzip -q -o -d $T/aar/$n $a; [ -f $T/aar/$n/classes.jar ] && unzip -q -o -d $T/classes $T/aar/$n/classes.jar; done
S=(-S src/main/res); P=""
for d in $T/aar/*/; do
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S+=(-S $d/res); P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"; fi
done
aapt package -f --auto-add-overlay -m -M src/main/AndroidManifest.xml "${S[@]}" -A $T/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=com.cybelio.etech.bjp17
P
