/*
 * Pairs a numeric id with a uuid string and carries no logic.
 */
package com.calvatia.physical.room.entiy;

public class DbDelete {
    public Long id;

    public String uuid;

    public DbDelete() {
    }
}
