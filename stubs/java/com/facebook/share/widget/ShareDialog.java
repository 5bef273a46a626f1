// Stands in for the Facebook SDK's share.widget.ShareDialog.
package com.facebook.share.widget;

public class ShareDialog {
}
