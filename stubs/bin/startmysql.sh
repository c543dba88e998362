#!/bin/sh
# Stand-in for the bundled MySQL's start program (MySQL is not here): reports the start and ends with 0.
echo "Starting MySQL from $MYSQL_HOME"
exit 0
