// Stand-in for the JNLua Lua state that Corona embeds. It is a plain stack of Java values:
// String, Boolean, Double, JavaFunction, tables as Map<String, Object>, and null for nil.
// It holds only the members that the plug-ins call, and the few that a host needs to call them.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LuaState {
    private final List<Object> stack = new ArrayList<>();
    /** Position in the stack of index 1 of the function that runs now. */
    private int base = 0;

    private int absolute(int index) {
        return index > 0 ? base + index - 1 : stack.size() + index;
    }

    private Object get(int index) {
        int i = absolute(index);
        return i >= base && i < stack.size() ? stack.get(i) : null;
    }

    private static String typeName(Object value) {
        if (value == null) return "nil";
        if (value instanceof Map) return "table";
        if (value instanceof JavaFunction) return "function";
        if (value instanceof Double) return "number";
        return value instanceof Boolean ? "boolean" : "string";
    }

    private RuntimeException argError(int index, String expected) {
        return new RuntimeException("bad argument #" + index + " (" + expected + " expected, got "
                + typeName(get(index)) + ")");
    }

    public void pushJavaObject(Object value) {
        stack.add(value);
    }

    public void pushString(String value) {
        stack.add(value);
    }

    public void pushBoolean(boolean value) {
        stack.add(value);
    }

    public void pushNumber(double value) {
        stack.add(value);
    }

    public void pushJavaFunction(JavaFunction function) {
        stack.add(function);
    }

    public void newTable() {
        stack.add(new LinkedHashMap<String, Object>());
    }

    public void pop(int count) {
        for (int i = 0; i < count; i++) {
            stack.remove(stack.size() - 1);
        }
    }

    public String toString(int index) {
        Object value = get(index);
        return value instanceof String || value instanceof Double ? value.toString() : null;
    }

    public <T> T toJavaObject(int index, Class<T> type) {
        return type.cast(get(index));
    }

    public boolean isBoolean(int index) {
        return get(index) instanceof Boolean;
    }

    public boolean checkBoolean(int index) {
        if (!isBoolean(index)) throw argError(index, "boolean");
        return (Boolean) get(index);
    }

    public String checkString(int index) {
        String value = toString(index);
        if (value == null) throw argError(index, "string");
        return value;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> table(int index) {
        Object value = get(index);
        if (!(value instanceof Map)) {
            throw new RuntimeException("attempt to index a " + typeName(value) + " value");
        }
        return (Map<String, Object>) value;
    }

    /** Pushes table[key] of the table at index. */
    public void getField(int index, String key) {
        stack.add(table(index).get(key));
    }

    /** Pops the value on top and stores it as table[key] of the table at index. */
    public void setField(int index, String key) {
        Map<String, Object> table = table(index);
        table.put(key, stack.remove(stack.size() - 1));
    }

    /** Makes a module table of the functions and leaves it on the stack. */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        newTable();
        for (NamedJavaFunction function : functions) {
            table(-1).put(function.getName(), function);
        }
    }

    /**
     * Calls the function below the nargs arguments on top, which see only their arguments, and
     * leaves nresults results in their place. A Lua error thrown by the function propagates.
     */
    public void call(int nargs, int nresults) {
        int functionAt = stack.size() - nargs - 1;
        Object function = stack.get(functionAt);
        if (!(function instanceof JavaFunction)) {
            throw new RuntimeException("attempt to call a " + typeName(function) + " value");
        }
        int savedBase = base;
        base = functionAt + 1;
        List<Object> results = new ArrayList<>();
        try {
            int count = ((JavaFunction) function).invoke(this);
            results.addAll(stack.subList(stack.size() - count, stack.size()));
        } finally {
            stack.subList(functionAt, stack.size()).clear();
            base = savedBase;
        }
        for (int i = 0; i < nresults; i++) {
            stack.add(i < results.size() ? results.get(i) : null);
        }
    }
}
