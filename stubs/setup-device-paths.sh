#!/bin/sh
# Stand-in for the device paths that VideoMakingActivity names: gives this machine
# /system/bin/chmod and the app's data folder /data/data/com.syteto.lovevideocollage/, where the
# ffmpeg asset is copied and started. Needs root.
set -e
mkdir -p /system/bin /data/data/com.syteto.lovevideocollage
[ -e /system/bin/chmod ] || ln -s "$(command -v chmod)" /system/bin/chmod
