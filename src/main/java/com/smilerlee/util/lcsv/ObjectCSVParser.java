package com.smilerlee.util.lcsv;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads CSV rows into objects of one class. The first line is the header and is skipped; each
 * following non-blank line makes one object. Fields marked with {@link Column} take the cell of
 * their column (inherited fields too): String, int, long, float, double, boolean (and their
 * wrappers) and enum constants by name. An empty or missing cell leaves the field as the class
 * set it; a cell that does not parse as the field's type throws IllegalArgumentException naming
 * the line and column. Cells follow the usual quoting: "a,b" and "say ""hi""".
 */
public class ObjectCSVParser<T> {
    private final Constructor<T> constructor;
    private final List<Field> fields = new ArrayList<Field>();
    private final List<Integer> columns = new ArrayList<Integer>();

    public ObjectCSVParser(Class<T> clazz) {
        try {
            constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(clazz + " has no constructor without arguments", e);
        }
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column == null) continue;
                f.setAccessible(true);
                fields.add(f);
                columns.add(columnIndex(column.name()));
            }
        }
    }

    /** "A" -> 0, "Z" -> 25, "AA" -> 26 */
    static int columnIndex(String name) {
        int index = 0;
        for (int i = 0; i < name.length(); i++) {
            char ch = Character.toUpperCase(name.charAt(i));
            if (ch < 'A' || ch > 'Z') throw new IllegalArgumentException("illegal column name=" + name);
            index = index * 26 + (ch - 'A' + 1);
        }
        return index - 1;
    }

    public List<T> parse(InputStream in) throws IOException {
        return parse(new InputStreamReader(in, "UTF-8"));
    }

    public List<T> parse(Reader reader) throws IOException {
        List<T> list = new ArrayList<T>();
        List<String> cells = new ArrayList<String>();
        int line = 1;
        boolean header = true;
        while (readRow(reader, cells)) {
            if (header) {
                header = false;
            } else if (cells.size() > 1 || cells.get(0).length() > 0) {
                list.add(toObject(cells, line));
            }
            line++;
        }
        return list;
    }

    private T toObject(List<String> cells, int line) {
        T obj;
        try {
            obj = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + constructor.getDeclaringClass(), e);
        }
        for (int i = 0; i < fields.size(); i++) {
            int col = columns.get(i);
            if (col >= cells.size() || cells.get(col).length() == 0) continue;
            Field f = fields.get(i);
            try {
                f.set(obj, value(f.getType(), cells.get(col)));
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("line " + line + ", column " + (col + 1) + " (" + f.getName()
                        + "): cannot read \"" + cells.get(col) + "\"", e);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return obj;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object value(Class<?> type, String s) {
        if (type == String.class) return s;
        if (type == int.class || type == Integer.class) return Integer.valueOf(s);
        if (type == long.class || type == Long.class) return Long.valueOf(s);
        if (type == float.class || type == Float.class) return Float.valueOf(s);
        if (type == double.class || type == Double.class) return Double.valueOf(s);
        if (type == boolean.class || type == Boolean.class) {
            if (s.equalsIgnoreCase("true")) return Boolean.TRUE;
            if (s.equalsIgnoreCase("false")) return Boolean.FALSE;
            throw new IllegalArgumentException("not a boolean");
        }
        if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, s);
        throw new IllegalArgumentException("unsupported field type " + type);
    }

    /**
     * Reads one row into cells. Returns false at the end of input when nothing was read.
     */
    private static boolean readRow(Reader reader, List<String> cells) throws IOException {
        cells.clear();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        int ch = reader.read();
        if (ch == -1) return false;
        while (true) {
            if (quoted) {
                if (ch == -1) break;
                if (ch == '"') {
                    ch = reader.read();
                    if (ch != '"') {
                        quoted = false;
                        continue;
                    }
                }
                cell.append((char) ch);
            } else if (ch == '"') {
                quoted = true;
            } else if (ch == ',') {
                cells.add(cell.toString());
                cell.setLength(0);
            } else if (ch == '\n' || ch == -1) {
                break;
            } else if (ch != '\r') {
                cell.append((char) ch);
            }
            ch = reader.read();
        }
        cells.add(cell.toString());
        return true;
    }
}
