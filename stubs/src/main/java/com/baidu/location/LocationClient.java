// Stand-in for the Baidu location SDK, which can't be had here: the app only declares a field of this type.
package com.baidu.location;


/**
 * Location service client. It has no behaviour.
 */
public class LocationClient {
}
