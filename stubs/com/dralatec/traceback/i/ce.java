// Stand-in for the traceback library's (obfuscated) marker interface ce.
package com.dralatec.traceback.i;

public interface ce {
}
