#!/bin/bash
# Run by maven-antrun-plugin (generate-sources). $1: jarjar classpath; $2, $3: compile/provided dependency files, test AARs (':'-separated).
# AAR classes -> target/classes (test AARs -> target/test-libs); androidx lifecycle 2.0.0 relocated to the android.arch.* names support 28 uses;
# aapt over src/main/res + AAR res -> R.java for lk.slt.selfcare and each library package (compiled here) + target/android/resources.ap_ for Robolectric.
set -euo pipefail
T=target; C=$T/classes
if [ -e $T/android.ok ] && [ -z "$(find pom.xml android.sh src/main/AndroidManifest.xml src/main/res -newer $T/android.ok)" ]; then exit 0; fi
rm -rf $T/aar $T/arch $T/r $T/android $T/test-libs; mkdir -p $C $T/aar $T/arch $T/r $T/android/assets $T/test-libs
unjar() { unzip -qqo "$1" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }  # 11: had no META-INF
IFS=: read -ra main <<< "$2"; IFS=: read -ra test <<< "$3"
res=(-S src/main/res); pkgs=()
for f in "${main[@]}"; do
  case $f in
    */androidx/lifecycle/*.aar|*/androidx/arch/core/*.aar) unzip -qqo -p "$f" classes.jar > $T/in.jar; unjar $T/in.jar $T/arch;;
    */androidx/lifecycle/*|*/androidx/arch/core/*) unjar "$f" $T/arch;;
    *.aar) d=$T/aar/$(basename "$f" .aar); unzip -qqo "$f" -d $d
      for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unjar $j $C; fi; done
      if [ -d $d/res ]; then res+=(-S $d/res); fi
      pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml));;
  esac
done
for f in "${test[@]}"; do unzip -qqo -p "$f" classes.jar > $T/in.jar; unjar $T/in.jar $T/test-libs; done
(cd $T/arch && zip -qr ../arch.jar .)
printf 'rule androidx.lifecycle.** android.arch.lifecycle.@1\nrule androidx.arch.core.** android.arch.core.@1\n' > $T/arch.rules
java -cp "$1" org.pantsbuild.jarjar.Main process $T/arch.rules $T/arch.jar $T/in.jar && unjar $T/in.jar $C
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/r -F $T/android/resources.ap_
javac -nowarn -d $C $(find $T/r -name R.java)
touch $T/android.ok; echo "android.sh: ${#pkgs[@]} AARs unpacked, $(find $T/r -name R.java | wc -l) R classes"
