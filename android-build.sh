#!/usr/bin/env bash
# Android steps Maven has no plugin for: unpacks the AARs that copy-dependencies left in
# target/aars (classes onto the class path, res for aapt), makes R and resources.ap_ with aapt
# and ITelephony.java with aidl.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/generated-sources/aidl
res_args=()
for aar in $T/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # androidx.test:monitor belongs to the tests only
    case "$aar" in *androidx.test*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat \
    -J $T/generated-sources/r -F $T/resources.ap_
aidl -I src/main/aidl -o $T/generated-sources/aidl src/main/aidl/com/android/internal/telephony/ITelephony.aidl
