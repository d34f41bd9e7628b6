#!/usr/bin/env bash
# Makes an app module's R class and resource package with Debian's aapt:
# unpacks each AAR (classes into target/classes, res with aapt1 id syntax), then links them with the module's res/ and assets/.
# $1 = module dir, $2 = build dir, $3 = framework-res.apk
set -euo pipefail
mod=$1 out=$2 fw=$3
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p "$out/classes" "$out/test-classes" "$out/gen"
rm -rf "$out/aar"
args=() pkgs=()
unpack() { # $1 = aar, $2 = classes dir
    local name dir
    name=$(basename "$1" .aar)
    dir="$out/aar/$name"
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        args+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}
for a in "$out"/aars/*.aar; do [ -f "$a" ] && unpack "$a" "$out/classes"; done
for a in "$out"/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" "$out/test-classes"; done
assets=()
[ -d "$mod/src/main/assets" ] && assets=(-A "$mod/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]:-}")
aapt package -f -m --auto-add-overlay -M "$mod/src/main/AndroidManifest.xml" -S "$mod/src/main/res" "${args[@]}" "${assets[@]}" \
    -I "$fw" -J "$out/gen" -F "$out/resources.ap_" ${extra:+--extra-packages "$extra"}
