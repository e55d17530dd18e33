package com.brinorix.util;

import com.brinorix.data.PersonBean;

import java.util.concurrent.ConcurrentHashMap;

/** Persons kept in memory by id; a changed person is removed. */
public class PersonCache {
    private static final PersonCache instance = new PersonCache();
    private final ConcurrentHashMap<Integer, PersonBean> persons = new ConcurrentHashMap<Integer, PersonBean>();

    public static PersonCache getInstance() {
        return instance;
    }

    public void removePerson(Integer ipPerson) {
        persons.remove(ipPerson);
    }
}
