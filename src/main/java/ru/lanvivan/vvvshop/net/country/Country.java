package ru.lanvivan.vvvshop.net.country;

import java.io.Serializable;

/**
 * A country the shops deliver in; its id is sent as the "country" parameter.
 */
public class Country implements Serializable {

    private String id;
    private String title;

    public Country() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
