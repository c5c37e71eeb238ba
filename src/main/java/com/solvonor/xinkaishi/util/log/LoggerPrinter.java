/*
 * Turns Logger calls into one formatted message and hands it to each registered LogAdapter whose
 * isLoggable accepts it. The level methods, json and xml all funnel into the private log. It takes
 * the thread's one-shot tag from t() and applies String.format only when arguments are given. It
 * then passes on to the public log, which appends a throwable's stack trace, replaces an empty
 * message and calls the adapters in the order they were added.
 */
package com.solvonor.xinkaishi.util.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The Printer behind Logger: formats the message and hands it to the adapters. The tag set by t()
 * holds for the next message of the same thread only.
 */
class LoggerPrinter implements Printer {

    private static final int JSON_INDENT = 2;

    /**
     * One pending tag per thread, so a tag set by one thread's t() is never consumed by another
     * thread's message.
     */
    private final ThreadLocal<String> localTag = new ThreadLocal<>();
    private final List<LogAdapter> logAdapters = new ArrayList<>();

    @Override
    public Printer t(String tag) {
        // A null tag leaves any tag already pending for this thread in place.
        if (tag != null) {
            localTag.set(tag);
        }
        return this;
    }

    @Override
    public void d(String message, Object... args) {
        log(Logger.DEBUG, null, message, args);
    }

    @Override
    public void d(Object object) {
        log(Logger.DEBUG, null, String.valueOf(object));
    }

    @Override
    public void e(String message, Object... args) {
        e(null, message, args);
    }

    @Override
    public void e(Throwable throwable, String message, Object... args) {
        log(Logger.ERROR, throwable, message, args);
    }

    @Override
    public void w(String message, Object... args) {
        log(Logger.WARN, null, message, args);
    }

    @Override
    public void i(String message, Object... args) {
        log(Logger.INFO, null, message, args);
    }

    @Override
    public void v(String message, Object... args) {
        log(Logger.VERBOSE, null, message, args);
    }

    @Override
    public void wtf(String message, Object... args) {
        log(Logger.ASSERT, null, message, args);
    }

    @Override
    public void json(String json) {
        if (json == null || json.trim().isEmpty()) {
            d("Empty/Null json content");
            return;
        }
        try {
            String trimmed = json.trim();
            // Only the first non-blank character decides between object and array; anything else,
            // or text the parser rejects, is logged as an error rather than thrown.
            if (trimmed.startsWith("{")) {
                d(new JSONObject(trimmed).toString(JSON_INDENT));
            } else if (trimmed.startsWith("[")) {
                d(new JSONArray(trimmed).toString(JSON_INDENT));
            } else {
                e("Invalid Json");
            }
        } catch (JSONException e) {
            e("Invalid Json");
        }
    }

    @Override
    public void xml(String xml) {
        if (xml == null || xml.trim().isEmpty()) {
            d("Empty/Null xml content");
            return;
        }
        try {
            Source xmlInput = new StreamSource(new StringReader(xml));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, xmlOutput);
            // Puts a line break after the first '>' so the first tag sits on its own line.
            d(xmlOutput.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (TransformerException e) {
            e("Invalid xml");
        }
    }

    @Override
    public synchronized void log(int priority, String tag, String message, Throwable throwable) {
        if (throwable != null) {
            // With a throwable the result is "msg : <stack trace>", or just the stack trace when
            // message is null.
            message = (message == null ? "" : message + " : ") + Log.getStackTraceString(throwable);
        }
        if (message == null || message.isEmpty()) {
            message = "Empty/NULL log message";
        }
        for (LogAdapter adapter : logAdapters) {
            if (adapter.isLoggable(priority, tag)) {
                adapter.log(priority, tag, message);
            }
        }
    }

    @Override
    public void addAdapter(LogAdapter adapter) {
        logAdapters.add(adapter);
    }

    @Override
    public void clearLogAdapters() {
        logAdapters.clear();
    }

    private synchronized void log(int priority, Throwable throwable, String msg, Object... args) {
        String tag = localTag.get();
        // Removed right after reading so the tag applies to this message only; the next call
        // without t() gets a null tag.
        localTag.remove();
        // Formats only when arguments exist, so d("100%") stays as is while d("%d items", 3)
        // becomes "3 items".
        String message = (args == null || args.length == 0) ? msg : String.format(msg, args);
        log(priority, tag, message, throwable);
    }
}
