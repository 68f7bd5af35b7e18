# Run by Maven (generate-sources) in this module's folder, after the AARs are copied to target/aar:
# unpacks each, puts its classes into target/classes, writes R.java for the app and for each AAR
# into target/r, and packages the resources into target/resources.ap_ for Robolectric.
set -e
cd target
rm -rf r && mkdir -p r classes
res= pkgs=
for f in aar/*.aar; do
  a=${f%.aar}
  rm -rf $a && unzip -qo $f -d $a
  for j in $a/classes.jar $a/libs/*.jar; do
    if [ -f $j ]; then unzip -qo $j -d classes; fi
  done
  if [ -d $a/res ]; then
    res="$res -S $a/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml)"
  fi
done
if [ -d ../src/main/assets ]; then res="$res -A ../src/main/assets"; fi
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} -J r -F resources.ap_
