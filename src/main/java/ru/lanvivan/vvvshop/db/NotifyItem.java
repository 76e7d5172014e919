/*
 * Record that holds only an id and implements Identifiable<Long>. The int constructor widens its
 * argument to Long, and the no-argument constructor leaves the id null.
 */
package ru.lanvivan.vvvshop.db;

import com.evtato.android.commons.db.Identifiable;

import org.jetbrains.annotations.Nullable;

public class NotifyItem  implements Identifiable<Long> {

    @Nullable
    private Long id;

    public NotifyItem() {
    }

    public NotifyItem(int id) {
        this.id = (long) id;
    }

    @Override
    @Nullable
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }
}
