// Stands in for the StartApp SDK's AdPreferences. The stand-in's placeholder ads target nobody, so
// it holds nothing.
package com.startapp.android.publish.common.model;

public class AdPreferences {
}
