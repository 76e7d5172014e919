package ru.ellenia.in.other;

/**
 * Выбранное значение параметра фильтра товаров
 */
public class FilterParam {

    private String id;
    private String value;

    public FilterParam() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
