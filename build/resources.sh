#!/bin/bash
# Unpacks the AAR dependencies and compiles src/main/res with aapt into R classes and a resource package.
set -e
t=target
rm -rf $t/aar $t/generated-sources/r && mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=(com.tencent.qcloud.tim.demo com.tencent.qcloud.tuikit.timcommon com.tencent.qcloud.tuikit.tuichat com.tencent.qcloud.tuikit.tuiconversation com.tencent.qcloud.tuikit.tuigroup)
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename $a .aar)
  mkdir -p $d && (cd $d && jar xf ../../../$a)
  out=$t/classes; case $(basename $a) in monitor-*|espresso-*) out=$t/test-classes;; esac
  [ -f $d/classes.jar ] && (cd $out && jar xf ../../$d/classes.jar)
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then res+=(-S $d/res); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
# aapt reads <item type="id"/>, not the newer <id/> tag
find $t/aar -path '*/res/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
IFS=:; extra="${pkgs[*]}"; unset IFS
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.mengyuAhead.YunXinchat
P
