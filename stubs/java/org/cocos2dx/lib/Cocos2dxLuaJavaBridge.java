/* Stand-in for the cocos2d-x Lua bridge: in place of calling Lua, each call is logged under the tag Cocos2dxLuaJavaBridge. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	private static final String TAG = "Cocos2dxLuaJavaBridge";

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.d(TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		Log.d(TAG, "releaseLuaFunction " + luaFunctionId);
	}
}
