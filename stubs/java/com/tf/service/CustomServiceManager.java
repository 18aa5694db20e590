// Stand-in for the device maker's com.tf.service system service ("custom_service"): members the app calls only.
package com.tf.service;

public class CustomServiceManager {
}
