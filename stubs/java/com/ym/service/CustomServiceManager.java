// Stand-in for the device maker's com.ym.service system service ("custom_service"): members the app calls only.
package com.ym.service;

public class CustomServiceManager {
}
