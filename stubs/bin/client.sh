#!/bin/sh
# Stand-in for the OpManager client (not here): shows its login screen.
echo "Connecting to the OpManager server"
sleep 2
printf 'LoginScreen Visible'
sleep 1
