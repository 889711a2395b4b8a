#!/bin/sh
# Makes <dir>/remote.git: master builds and tests; feature is a commit ahead, broken fails its test, slow builds a minute
set -e
export GIT_AUTHOR_NAME=ci GIT_AUTHOR_EMAIL=ci@localhost GIT_COMMITTER_NAME=ci GIT_COMMITTER_EMAIL=ci@localhost
cd "$1"
git init -q -b master work
cd work
printf '#!/bin/sh\necho building\n' > build.sh
printf '#!/bin/sh\necho testing\n' > test.sh
chmod +x build.sh test.sh
git add . && git commit -qm master
git checkout -qb feature && echo feature > feature.txt && git add . && git commit -qm feature
git checkout -qb broken master && printf '#!/bin/sh\nexit 1\n' > test.sh && git commit -qam broken
git checkout -qb slow master && printf '#!/bin/sh\necho started\nsleep 60\n' > build.sh && git commit -qam slow
git clone -q --bare . ../remote.git
