package ru.lanvivan.vvvshop.net.categories;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A category (scope) of shops on the home screen; may hold sub-categories.
 */
public class Category implements Serializable {

    private long id;
    private String title;
    private String image;
    private List<Category> children = new ArrayList<Category>();
    private int allowShipType;
    private int uLocReq;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public List<Category> getChildren() {
        return children;
    }

    /** 1 when the user may choose between delivery and pickup. */
    public int getAllowShipType() {
        return allowShipType;
    }

    /** 1 when the shops of this category are listed by the user's location. */
    public int getULocReq() {
        return uLocReq;
    }
}
