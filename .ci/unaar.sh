#!/bin/sh
# Unpacks one AAR: $1 local repository, $2 folder for unpacked AARs, $3 class folder, $4 the AAR.
# Its folder is named by its repository path (the groupId keeps equal artifact names apart);
# classes.jar and libs/*.jar go into the class folder.
name=$(echo "${4#$1/}" | sed 's|/|_|g; s|\.aar$||')
dir="$2/$name"
if [ ! -f "$dir/.done" ]; then
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$4" -d "$dir" || exit 1
  touch "$dir/.done"
fi
for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
  [ -f "$jar" ] && unzip -qo "$jar" -d "$3" -x 'META-INF/*'
done
exit 0
