#!/bin/sh
# Ports of the product's processes; the port resource check (WiFiManagerResourceCheck) changes them here.
WEBSERVER_PORT=8060
RMI_PORT=1099
export WEBSERVER_PORT RMI_PORT
