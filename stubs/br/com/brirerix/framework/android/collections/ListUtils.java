/* Stand-in for the maker's library br.com.brirerix.framework.android: list helpers. */
package br.com.brirerix.framework.android.collections;

import java.util.List;

public class ListUtils {

    public interface Action<T> {
        void doAction(T item);
    }

    public static <T> void forEach(List<T> list, Action<T> action) {
        for (T item : list) {
            action.doAction(item);
        }
    }
}
