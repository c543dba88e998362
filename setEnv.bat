@echo off
rem Ports of the product's processes; the port resource check (WiFiManagerResourceCheck) changes them here.
set WEBSERVER_PORT=8060
