#!/usr/bin/env bash
# Writes the version.properties that VersionManager reads: the project version and where the build
# stands in git (commit hash, last tag, commits since that tag, and whether it is exactly that tag).
out=$1
version=$2

hash=$(git rev-parse HEAD 2>/dev/null || echo 0000000000000000000000000000000000000000)
tag=$(git describe --tags --abbrev=0 2>/dev/null)
if [ -n "$tag" ]; then
	distance=$(git rev-list --count "$tag"..HEAD)
else
	tag=none
	distance=$(git rev-list --count HEAD 2>/dev/null || echo 0)
fi
clean=false
if [ "$tag" != none ] && [ "$distance" = 0 ] && git diff --quiet HEAD 2>/dev/null; then
	clean=true
fi

mkdir -p "$(dirname "$out")"
printf 'version=%s\ngitHash=%s\nlastTag=%s\ncommitDistance=%s\nisCleanTag=%s\n' \
	"$version" "$hash" "$tag" "$distance" "$clean" > "$out"
