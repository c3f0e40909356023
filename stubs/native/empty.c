/* Stand-in for the native libraries libgame.so (the cocos2d-x engine) and libmegjb.so (the MM billing SDK):
 * the build compiles this empty file into both, so that the app's System.loadLibrary calls succeed. */
