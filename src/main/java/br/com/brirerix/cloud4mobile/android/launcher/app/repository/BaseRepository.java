/*
 * Generic CRUD layer that passes each call to an ORMLite Dao for model T with id type K. Every
 * method uses dao, which starts as null, so a subclass must assign it before any call. modelClazz
 * is used only by deleteAll.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app.repository;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public abstract class BaseRepository<T, K> {
    /**
     * Package-private, so subclasses in this package can assign it.
     */
    Dao<T, K> dao = null;
    private final Class<T> modelClazz;

    BaseRepository(final Class<T> objectType) {
        modelClazz = objectType;
    }

    public void create(T data) throws SQLException {
        dao.create(data);
    }

    public void update(T data) throws SQLException {
        dao.update(data);
    }

    public void delete(T model) throws SQLException {
        dao.delete(model);
    }

    public void deleteAll() throws SQLException {
        // Removes every row but keeps the table and its columns.
        TableUtils.clearTable(dao.getConnectionSource(), modelClazz);
    }

    public T get(K id) throws SQLException {
        return dao.queryForId(id);
    }

    public List<T> getAll() throws SQLException {
        return dao.queryForAll();
    }

    public long count() throws SQLException {
        return dao.countOf();
    }

    public void createOrUpdate(final T model) throws SQLException {
        dao.createOrUpdate(model);
    }

    /**
     * ORMLite returns null when the table has no rows.
     */
    public T getFirst() throws  SQLException {
        return dao.queryBuilder().queryForFirst();
    }

    public void refresh(final T model) throws SQLException {
        dao.refresh(model);
    }
}
