#!/usr/bin/env bash
# Writes the links of each state type's chain X_jmhType_B1 -> _B2 -> _B3 -> X_jmhType that the source
# tree does not hold itself, in the layout of the links it holds: B1 and B3 pad with 256 bytes each,
# B2 holds the setup and teardown guards of each level with their updaters, X_jmhType can be created.
src=$1
out=$2

padding() {
	local i
	for i in $(seq -f %03g 0 255); do
		printf '  byte %s_%s;\n' "$1" "$i"
	done
}

rm -rf "$out"
cd "$src" || exit 1
find . -path '*/jmh_generated/*.java' | sed 's|^\./||; s|\.java$||; s|_B[123]$||' | sort -u | while read -r type; do
	dir=${type%/*}
	name=${type##*/}
	pkg=${dir//\//.}
	state=${name%_jmhType}
	mkdir -p "$out/$dir"

	if [ ! -f "$type"_B1.java ]; then
		{
			printf 'package %s;\n\npublic class %s_B1 extends %s.%s {\n' "$pkg" "$name" "${pkg%.jmh_generated}" "${state//_/.}"
			padding b1
			printf '}\n'
		} > "$out/$type"_B1.java
	fi

	if [ ! -f "$type"_B2.java ]; then
		{
			printf 'package %s;\n\nimport java.util.concurrent.atomic.AtomicIntegerFieldUpdater;\n\n' "$pkg"
			printf 'public class %s_B2 extends %s_B1 {\n' "$name" "$name"
			for level in Trial Iteration Invocation; do
				printf '\n  public volatile int setup%sMutex;\n  public volatile int tear%sMutex;\n' "$level" "$level"
				for phase in setup tear; do
					printf '  public final static AtomicIntegerFieldUpdater<%s_B2> %s%sMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(%s_B2.class, "%s%sMutex");\n' \
						"$name" "$phase" "$level" "$name" "$phase" "$level"
				done
			done
			printf '}\n'
		} > "$out/$type"_B2.java
	fi

	if [ ! -f "$type"_B3.java ]; then
		{
			printf 'package %s;\n\npublic class %s_B3 extends %s.%s_B2 {\n' "$pkg" "$name" "$pkg" "$name"
			padding b3
			printf '}\n'
		} > "$out/$type"_B3.java
	fi

	if [ ! -f "$type".java ]; then
		printf 'package %s;\n\npublic class %s extends %s_B3 {\n\n  public %s()  {\n  }\n}\n' \
			"$pkg" "$name" "$name" "$name" > "$out/$type".java
	fi
done
