#!/bin/bash
# Stand-in for the OpManager server's shutdown program: asks the server stand-in (stubs/bin/OpManagerServer.java)
# on WEBSERVER_PORT of setEnv.sh to shut down, and waits until it has.
. ./setEnv.sh
echo "Shutting down the OpManager server on port $WEBSERVER_PORT"
exec 3<>/dev/tcp/localhost/$WEBSERVER_PORT || exit 1
echo shutdown >&3
cat <&3
sleep 2
echo "Server shut down"
