#!/usr/bin/env bash
# Links the resources as the build does, into a temporary folder, and prints aapt's errors (needs one build first).
exec bash "$(dirname "$0")/android-build.sh" target check
