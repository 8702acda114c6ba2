#!/usr/bin/env bash
# Starts the stand-in board (Placa.java) as a host of its own: a network namespace "placa" joined to
# this machine by a veth pair, the app's side 10.55.0.1 and the board 10.55.0.2 (the app binds UDP
# 5554 and also sends to 5554, so both cannot share one address). Needs root. Safe to run again:
# the namespace is kept, and a board already running is replaced by a fresh one.
#   PLACA_HORAS, PLACA_MINUTOS: the hour meter's start (default 0:0); PLACA_LOG: its log file.
set -euo pipefail
dir=$(cd "$(dirname "$0")" && pwd)
ns=placa
log=${PLACA_LOG:-/tmp/placa.log}

ip netns list | grep -qw "^$ns" || ip netns add "$ns"
if ! ip link show veth-app >/dev/null 2>&1; then
    ip link add veth-app type veth peer name veth-placa
    ip link set veth-placa netns "$ns"
    ip addr add 10.55.0.1/24 dev veth-app
    ip link set veth-app up
    ip netns exec "$ns" ip addr add 10.55.0.2/24 dev veth-placa
    ip netns exec "$ns" ip link set veth-placa up
    ip netns exec "$ns" ip link set lo up
fi

for pid in $(ip netns pids "$ns"); do kill "$pid" 2>/dev/null || true; done
sleep 0.2
nohup ip netns exec "$ns" java "$dir/Placa.java" "${PLACA_HORAS:-0}" "${PLACA_MINUTOS:-0}" >"$log" 2>&1 &
for _ in $(seq 100); do
    grep -q "ouvindo" "$log" 2>/dev/null && { echo "placa: 10.55.0.2:5554, log $log"; exit 0; }
    sleep 0.1
done
echo "placa: did not start, see $log" >&2
exit 1
