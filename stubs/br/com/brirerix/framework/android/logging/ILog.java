/* Stand-in for the maker's library br.com.brirerix.framework.android: the logging interface. */
package br.com.brirerix.framework.android.logging;

public interface ILog {

    void d(String message);

    void i(String message);

    void w(String message);

    void w(String message, Throwable throwable);
}
