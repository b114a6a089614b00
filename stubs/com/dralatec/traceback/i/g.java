// Stand-in for the traceback library's (obfuscated) marker interface g.
package com.dralatec.traceback.i;

public interface g {
}
