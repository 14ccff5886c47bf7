/* Stand-in for the maker's library br.com.brirerix.framework.android: an ILog over android.util.Log. */
package br.com.brirerix.framework.android.logging.log4j;

import android.content.Context;
import android.util.Log;

import br.com.brirerix.framework.android.logging.ILog;

public class Log4jWrapper implements ILog {

    private final String tag;

    public Log4jWrapper(Context context, Class<?> clazz) {
        this(context, clazz.getSimpleName());
    }

    public Log4jWrapper(Context context, String tag) {
        this.tag = tag;
    }

    @Override
    public void d(String message) {
        Log.d(tag, message);
    }

    @Override
    public void i(String message) {
        Log.i(tag, message);
    }

    @Override
    public void w(String message) {
        Log.w(tag, message);
    }

    @Override
    public void w(String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
