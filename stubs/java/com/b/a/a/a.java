// Replaces an outside list library (obfuscated as com.b.a.a) that can't be had: the holder handed
// to b.a for each item.
package com.b.a.a;

public class a {
}
