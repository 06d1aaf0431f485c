// Stand-in for JNLua's JavaFunction, as the Lua state that Corona embeds calls it.
package com.naef.jnlua;

public interface JavaFunction {
    /** Reads its arguments from stack indices 1..n and returns how many results it pushed. */
    int invoke(LuaState luaState);
}
