/*
 * A serializable topic id and name, as read from the topic tree XML.
 */
package ush.libclient;

import java.io.Serializable;

class TopicItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String name;

    public TopicItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
