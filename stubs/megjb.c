/* Stand-in for the native library "megjb" that CmgameApplication loads: the original library
 * cannot be had and the Java code calls nothing in it, so this builds an empty libmegjb.so. */
