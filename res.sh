# Compiles src/main/res with the res of the AARs in target/aars by Debian's aapt into R classes
# and target/app.ap_, unpacks the AARs' classes into target/classes and writes Robolectric's test config.
set -e
t=target; rm -rf $t/aar; mkdir -p $t/aar $t/gen $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res); pkgs=
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename $a .aar); unzip -qo $a classes.jar 'res/*' AndroidManifest.xml -d $d || true
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -x 'META-INF/*' -d $t/classes
  [ -d $d/res ] || continue
  find $d/res -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g; s|"@id/|"@+id/|g
    s/(<attr name="android:[^"]*") format="[^"]*"/\1/g; s/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
  res+=(-S $d/res); pkgs+=:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/app.ap_ --extra-packages ${pkgs#:}
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.talveren.numerology\n' \
  $PWD/src/main/AndroidManifest.xml $PWD/$t/app.ap_ > $t/test-classes/com/android/tools/test_config.properties
