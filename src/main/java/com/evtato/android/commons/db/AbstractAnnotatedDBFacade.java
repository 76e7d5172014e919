/*
 * Maps rows to objects and objects to ContentValues by reflection over fields marked with Column.
 * The constructor scans the target class and its direct superclass once per facade class and
 * caches the annotated fields. createInstance builds an object with the no-arg constructor and
 * fills each cached field from the cursor by column name; createContentValues reads those fields
 * back. A field with a Converter goes through a new converter instance, and other fields go
 * through the ColumnType switch. Reflection failures surface as AnnotationException.
 */
package com.evtato.android.commons.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.evtato.android.commons.db.annotations.Column;
import com.evtato.android.commons.db.annotations.ColumnType;
import com.evtato.android.commons.db.annotations.Converter;
import com.evtato.android.commons.log.AppLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractAnnotatedDBFacade<T extends Identifiable> extends AbstractObjectDBFacade<T> {

    /**
     * Keyed by facade subclass, not by target class; each entry is built in the first constructor
     * call for that class and never replaced.
     */
    private static Map<Class<? extends AbstractAnnotatedDBFacade>, Fields> fieldsCache = new HashMap<>();

    private Class<T> targetClass;

    protected AbstractAnnotatedDBFacade(@NotNull Class<T> targetClass) {
        this.targetClass = targetClass;
        // Only the class itself and its immediate superclass are scanned; fields of classes higher
        // up are not mapped.
        if (!fieldsCache.containsKey(getClass())) {
            Fields fieldsDefinition = new Fields();
            Field[] fields = targetClass.getDeclaredFields();
            Class<? super T> superclass = targetClass.getSuperclass();
            Field[] superFields = superclass.getDeclaredFields();
            fieldsDefinition.addFields(fields);
            fieldsDefinition.addFields(superFields);
            fieldsCache.put(getClass(), fieldsDefinition);
        }
    }

    @NotNull
    @Override
    protected String[] getColumns() {
        // An empty column array makes the Android query builder select all columns, which the
        // name-based reads in createInstance rely on.
        return new String[0];
    }

    @Nullable
    @Override
    protected T createDefaultInstance(Cursor cursor) throws SQLException {
        // Returning null makes getSingleRecord yield null when no row matches.
        return null;
    }

    @NotNull
    @Override
    protected String getWhereClause() {
        // With the default ID column this gives "ID = ?", which update and delete bind to the
        // object's ID.
        return getIdColumn() + " = ?";
    }

    @NotNull
    @Override
    protected T createInstance(@NotNull Cursor cursor) throws SQLException {
        T object = createObject();
        Fields fields = fieldsCache.get(getClass());
        // Fields are set in HashMap order; the order does not matter because each value is looked
        // up by column name.
        for (Map.Entry<Field, Column> entry : fields.entrySet()) {
            setValue(cursor, object, entry.getKey(), entry.getValue());
        }
        return object;
    }

    private void setValue(Cursor cursor, T object, Field field, Column annotation) throws AnnotationException {
        String name = annotation.name();
        // A Converter takes priority over the declared ColumnType.
        Converter converterAnnotation = field.getAnnotation(Converter.class);
        if (converterAnnotation != null) {
            setViaConverter(cursor, object, field, name, converterAnnotation);
        } else {
            setViaValue(cursor, object, field, annotation, name);
        }
    }

    private void setViaValue(Cursor cursor, T object, Field field, Column annotation, String name) {
        try {
            switch (annotation.type()) {
                case Integer:
                    // Field.set unboxes the Integer for an int field, so both primitive and
                    // wrapper fields work.
                    field.set(object, getInt(cursor, name));
                    break;
                case Long:
                    field.set(object, cursor.getLong(cursor.getColumnIndexOrThrow(name)));
                    break;
                case Float:
                    field.set(object, getFloat(cursor, name));
                    break;
                case Boolean:
                    field.set(object, getBoolean(cursor, name));
                    break;
                case Text:
                    field.set(object, getString(cursor, name));
                    break;
            }
        } catch (IllegalArgumentException e) {
            throw new AnnotationException(e);
        } catch (IllegalAccessException e) {
            throw new AnnotationException(e);
        }
    }

    private void setViaConverter(Cursor cursor, T object, Field field, String name, Converter converterAnnotation) {
        ObjectConverter converterInstance = getConverterInstance(converterAnnotation);
        try {
            // The column is read as text, and the converter turns it back into the field's value.
            field.set(object, converterInstance.deserialize(getString(cursor, name)));
        } catch (IllegalArgumentException e) {
            throw new AnnotationException(e);
        } catch (IllegalAccessException e) {
            throw new AnnotationException(e);
        }
    }

    private T createObject() {
        T object;
        try {
            // Requires an accessible no-argument constructor on the target class.
            object = targetClass.newInstance();
        } catch (InstantiationException e) {
            throw new AnnotationException(e);
        } catch (IllegalAccessException e) {
            throw new AnnotationException(e);
        }
        return object;
    }

    @NotNull
    @Override
    public ContentValues createContentValues(@NotNull T object) {
        ContentValues values = new ContentValues();
        Fields fields = fieldsCache.get(getClass());
        for (Map.Entry<Field, Column> entry : fields.entrySet()) {
            putValueByType(object, entry.getKey(), entry.getValue(), values);
        }
        return values;
    }

    private void putValueByType(T object, Field field, Column annotation, ContentValues values) {
        final String key = annotation.name();
        Converter converterAnnotation = field.getAnnotation(Converter.class);
        // Converter fields are always written. Plain fields are written only when the annotation
        // marks them primitive; otherwise they are left out of the values.
        if (converterAnnotation != null) {
            putViaConverter(object, field, values, key, converterAnnotation);
        } else if (annotation.primitive()) {
            putPlain(object, field, annotation, values, key);
        }
    }

    private void putViaConverter(T object, Field field, ContentValues values, String key, Converter converterAnnotation) {
        ObjectConverter objectConverter = getConverterInstance(converterAnnotation);
        final Object value;
        try {
            value = objectConverter.serialize(field.get(object));
        } catch (IllegalAccessException e) {
            throw new AnnotationException(e);
        }
        // Only String and byte[] results are stored; any other result, including null, leaves the
        // key absent.
        if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        }
    }

    private void putPlain(T object, Field field, Column annotation, ContentValues values, String key) {
        ColumnType type = annotation.type();
        // Logs each field name at debug level while the values are built.
        AppLog.d("Field name = ", field.getName());
        try {
            switch (type) {
                case Integer:
                    // Primitive fields are read with the typed getter. Wrapper fields are cast,
                    // and a null wrapper stores a null value.
                    if (field.getType() == int.class) {
                        values.put(key, field.getInt(object));
                    } else {
                        values.put(key, (Integer) field.get(object));
                    }
                    break;
                case Long:
                    if (field.getType() == long.class) {
                        values.put(key, field.getLong(object));
                    } else {
                        values.put(key, (Long) field.get(object));
                    }
                    break;
                case Float:
                    if (field.getType() == float.class) {
                        values.put(key, field.getFloat(object));
                    } else {
                        values.put(key, (Float) field.get(object));
                    }
                    break;
                case Boolean:
                    if (field.getType() == boolean.class) {
                        values.put(key, field.getBoolean(object));
                    } else {
                        values.put(key, (Boolean) field.get(object));
                    }
                    break;
                case Text:
                    values.put(key, (String) field.get(object));
                    break;
                default:
                    // Caught just below and rethrown as AnnotationException, like the reflection
                    // errors.
                    throw new IllegalArgumentException("Unsupported type " + type);
            }
        } catch (IllegalAccessException e) {
            throw new AnnotationException(e);
        } catch (IllegalArgumentException e) {
            throw new AnnotationException(e);
        }
    }

    private ObjectConverter getConverterInstance(Converter converterAnnotation) throws AnnotationException {
        Class<? extends ObjectConverter> converterClass = converterAnnotation.value();
        ObjectConverter objectConverter;
        try {
            // A new converter is created on each call, so one is created per field per row.
            objectConverter = converterClass.newInstance();
        } catch (InstantiationException e) {
            throw new AnnotationException(e);
        } catch (IllegalAccessException e) {
            throw new AnnotationException(e);
        }
        return objectConverter;
    }

    /**
     * Field-to-Column map for one facade class; it keeps only fields that carry Column.
     */
    private static class Fields {

        private Map<Field, Column> fieldList = new HashMap<>();

        private boolean isEmpty() {
            return fieldList.isEmpty();
        }

        private Column put(@NotNull Field field, @NotNull Column annotation) {
            return fieldList.put(field, annotation);
        }

        private Set<Map.Entry<Field, Column>> entrySet() {
            return fieldList.entrySet();
        }

        private void addFields(Field[] fields) {
            for (Field field : fields) {
                Column annotation = field.getAnnotation(Column.class);
                if (annotation != null) {
                    // Lets the entity's private fields be read and written by the set and put
                    // methods.
                    field.setAccessible(true);
                    put(field, annotation);
                }
            }
        }
    }
}
