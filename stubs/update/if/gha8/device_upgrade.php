{"DeviceApp":[{"description":"The firmware the device stand-in runs.","deviceType":"100","deviceTypeName":"A8","hardwareversion":"3.1","softversion":"1.2.0"}]}
