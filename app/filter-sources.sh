#!/bin/bash
# Copies the main sources into the directory the compilers read, less the files named in
# pending-sources.txt: first-commit files that do not compile yet (one path a line, relative to
# src/main/java). Each file that comes to compile leaves the list; the list goes when it is empty.
# usage: filter-sources.sh SRC_DIR PENDING_LIST OUT_DIR
set -euo pipefail
src=$(readlink -f "$1"); list=$2; out=$3
rm -rf "$out"; mkdir -p "$out"
cp -r "$src"/. "$out"/
if [ -f "$list" ]; then
  while IFS= read -r f; do
    f=${f%%#*}; f=$(echo "$f" | xargs)
    [ -n "$f" ] && rm -f "$out/$f"
  done < "$list"
fi
