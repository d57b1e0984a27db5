#!/usr/bin/env bash
# Makes a number ring a registered user through the provider stand-in (an incoming call), e.g.
#   stubs/bin/ring.sh 5550109000 5550101001
# Prints the call's SIP Call-ID, or "not registered".
curl -s "http://127.0.0.1/sip/ring?from=${1:?from number}&to=${2:?user number}"; echo
