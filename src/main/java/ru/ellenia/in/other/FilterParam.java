/*
 * Mutable pair of a filter id and its chosen value, created empty and filled through the two
 * setters.
 */
package ru.ellenia.in.other;

/**
 * Выбранное значение параметра фильтра товаров
 */
public class FilterParam {

    private String id;
    private String value;

    public FilterParam() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
