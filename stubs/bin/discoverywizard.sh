#!/bin/sh
# Stand-in for the first-run discovery wizard (not here): marks the first run done and quits.
echo "Discovery wizard started"
sleep 1
echo "Networks saved" > conf/startup.txt
printf 'Quitting'
sleep 1
