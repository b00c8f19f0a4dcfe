package com.milefen.gaming.toolbox;

import g.h.a.a.a_2;
import g.h.a.a.c;

/**
 * Read-only holder. buff and ranking are primitives, so they read 0 unless assigned.
 */
public class RedEnvelopeBuff {

    @a_2
    @c("buff")
    private int buff;

    @a_2
    @c("key")
    private String buffKey;

    @a_2
    @c("ranking")
    private int ranking;

    public int getBuff() {
        return buff;
    }

    public String getBuffKey() {
        return buffKey;
    }

    public int getRanking() {
        return ranking;
    }
}
