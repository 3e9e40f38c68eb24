package com.lorvelia.libbase.adapter.expand;

import java.util.List;

/**
 * Expandable section: header value, child list and a toggleable expand flag.
 */
public interface Group<P, C> {
    public boolean expand();
    public void setExpand(boolean expand);

    public P group();
    public List<C> children();
}
