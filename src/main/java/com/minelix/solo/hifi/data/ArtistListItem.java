/*
 * One artist in a list: a long id, a name and a small image address, all read-only.
 */
package com.minelix.solo.hifi.data;

import java.io.Serializable;

public class ArtistListItem implements Serializable {
    private long id;
    private String name;
    private String smallimg;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSmallimg() {
        return smallimg;
    }
}
