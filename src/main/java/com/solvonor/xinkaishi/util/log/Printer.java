/*
 * Declares the logging calls: varargs message methods, json and xml text input, adapter
 * registration and clearing, and a log method taking priority, tag, message and a throwable.
 */
package com.solvonor.xinkaishi.util.log;

public interface Printer {
    Printer t(String tag);
    void d(String message, Object... args);
    void e(String message, Object... args);
    void e(Throwable throwable, String message, Object... args);
    void w(String message, Object... args);
    void i(String message, Object... args);
    void v(String message, Object... args);
    void wtf(String message, Object... args);
    void json(String json);
    void xml(String xml);
    void d(Object object);
    void addAdapter(LogAdapter adapter);
    void clearLogAdapters();
    void log(int priority, String tag, String message,Throwable throwable);
}
