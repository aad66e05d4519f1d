// Stand-in for the xUtils library, which can't be had here: a small working replacement of its DbUtils on Android SQLite, with only the calls the app makes.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores plain objects in the app's "xUtils.db" database, one table per class.
 * The table is named after the class's simple name and has one column per non-static,
 * non-transient field declared in that class (not inherited ones), named after the field:
 * int and long fields are INTEGER, float is REAL, String is TEXT. The field marked {@link Id} is the primary key.
 * Values always go to SQLite as bind parameters.
 */
public class DbUtils {

	private static final String DB_NAME = "xUtils.db";

	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private volatile SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Returns the DbUtils of the app's database, opening or creating the database file if needed.
	 * Later calls for the same database file get the same object; if its database has been
	 * closed meanwhile, it is opened again.
	 */
	public static DbUtils create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getAbsolutePath();
		synchronized (INSTANCES) {
			DbUtils db = INSTANCES.get(path);
			if (db == null) {
				db = new DbUtils(open(context));
				INSTANCES.put(path, db);
			} else if (!db.database.isOpen()) {
				db.database = open(context);
			}
			return db;
		}
	}

	/**
	 * Inserts the entity as a new row, first creating its class's table if it does not exist.
	 * Fails with DbException if a row with the same id is already there.
	 */
	public void save(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		List<Field> fields = columns(type);
		try {
			createTable(type, fields);
			StringBuilder names = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			Object[] args = new Object[fields.size()];
			for (int i = 0; i < fields.size(); i++) {
				Field field = fields.get(i);
				if (i > 0) {
					names.append(", ");
					marks.append(", ");
				}
				names.append(quote(field.getName()));
				marks.append('?');
				args[i] = field.get(entity);
			}
			database.execSQL("INSERT INTO " + quote(type.getSimpleName()) + " (" + names
					+ ") VALUES (" + marks + ")", args);
		} catch (SQLException | IllegalStateException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	/**
	 * Reads every row of the class's table into new objects made with the class's no-arg
	 * constructor. Returns an empty list if the table does not exist yet. Columns the class has
	 * no field for are ignored; fields with no column, or a NULL one, keep their initial value.
	 */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		List<Field> fields = columns(entityType);
		List<T> result = new ArrayList<T>();
		try {
			if (!tableExists(entityType)) {
				return result;
			}
			Constructor<T> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			Cursor cursor = database.rawQuery("SELECT * FROM " + quote(entityType.getSimpleName()), null);
			try {
				while (cursor.moveToNext()) {
					T entity = constructor.newInstance();
					for (Field field : fields) {
						int index = cursor.getColumnIndex(field.getName());
						if (index >= 0 && !cursor.isNull(index)) {
							read(cursor, index, field, entity);
						}
					}
					result.add(entity);
				}
			} finally {
				cursor.close();
			}
		} catch (SQLException | IllegalStateException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
		return result;
	}

	/**
	 * Removes the row whose id column equals the entity's id field. Does nothing if there is no
	 * such row or the table does not exist yet.
	 */
	public void delete(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		List<Field> fields = columns(type);
		Field id = idField(type, fields);
		try {
			if (!tableExists(type)) {
				return;
			}
			database.execSQL("DELETE FROM " + quote(type.getSimpleName()) + " WHERE "
					+ quote(id.getName()) + " = ?", new Object[] { id.get(entity) });
		} catch (SQLException | IllegalStateException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	private static SQLiteDatabase open(Context context) {
		return context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	/**
	 * The stored fields of a class, made accessible.
	 */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
				continue;
			}
			field.setAccessible(true);
			fields.add(field);
		}
		return fields;
	}

	private static Field idField(Class<?> type, List<Field> fields) throws DbException {
		for (Field field : fields) {
			if (field.isAnnotationPresent(Id.class)) {
				return field;
			}
		}
		throw new DbException("no @Id field in " + type.getName());
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == long.class) {
			return "INTEGER";
		}
		return type == float.class ? "REAL" : "TEXT";
	}

	private void createTable(Class<?> type, List<Field> fields) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(quote(type.getSimpleName())).append(" (");
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
			if (field.isAnnotationPresent(Id.class)) {
				sql.append(" PRIMARY KEY");
			}
		}
		sql.append(')');
		database.execSQL(sql.toString());
	}

	private boolean tableExists(Class<?> type) {
		Cursor cursor = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { type.getSimpleName() });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	private static void read(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (type == int.class) {
			field.setInt(entity, cursor.getInt(index));
		} else if (type == long.class) {
			field.setLong(entity, cursor.getLong(index));
		} else if (type == float.class) {
			field.setFloat(entity, cursor.getFloat(index));
		} else {
			field.set(entity, cursor.getString(index));
		}
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
