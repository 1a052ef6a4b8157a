#!/bin/bash
# Stand-in for a LAN file server: Debian's samba (smbd) on 127.0.0.1:445 only, SMB1 (NT1) allowed
# because jcifs 1.3.17 speaks it. Share "share" = $SMB_ROOT/share, user tv / password tvpass.
# Idempotent: does nothing when smbd from this folder is already running. Needs root.
set -e
D=${SMB_ROOT:-/tmp/lan-samba}
U=${SMB_USER:-tv}
P=${SMB_PASS:-tvpass}
if [ -f "$D/run/smbd.pid" ] && kill -0 "$(cat "$D/run/smbd.pid")" 2>/dev/null; then exit 0; fi
command -v smbd >/dev/null || { apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y samba; }
mkdir -p "$D"/{share,private,lock,state,cache,run,log}
chmod 777 "$D/share"
cat > "$D/smb.conf" <<CONF
[global]
  interfaces = 127.0.0.1
  bind interfaces only = yes
  smb ports = 445
  server min protocol = NT1
  ntlm auth = yes
  disable netbios = yes
  map to guest = never
  load printers = no
  printcap name = /dev/null
  disable spoolss = yes
  private dir = $D/private
  lock directory = $D/lock
  state directory = $D/state
  cache directory = $D/cache
  pid directory = $D/run
  log file = $D/log/%m.log
  passdb backend = tdbsam:$D/private/passdb.tdb
[share]
  path = $D/share
  valid users = $U
  read only = no
  force user = root
CONF
id "$U" >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin "$U"
printf '%s\n%s\n' "$P" "$P" | smbpasswd -c "$D/smb.conf" -s -a "$U" >/dev/null
smbd -s "$D/smb.conf" -D
for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null && exit 0; sleep 0.2; done
echo "smbd did not start" >&2; exit 1
