#!/bin/sh
# Remakes src/main/assets/ekiosk_npd.zip, the NPD database that ships with the app, from ekiosk_npd.sql
# beside this script: one zip entry, the SQLite file ekiosk_npd.db. Needs Debian's sqlite3 and zip.
set -e
here=$(cd "$(dirname "$0")" && pwd)
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
sqlite3 "$work/ekiosk_npd.db" < "$here/ekiosk_npd.sql"
(cd "$work" && zip -q -X ekiosk_npd.zip ekiosk_npd.db)
cp "$work/ekiosk_npd.zip" "$here/../assets/ekiosk_npd.zip"
