// Stands in for the StartApp SDK's Ad, the ad that its listeners are told about. The StartApp
// stand-in serves blank placeholder ads only, with no network.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
