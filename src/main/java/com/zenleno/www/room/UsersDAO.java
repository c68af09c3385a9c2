package com.zenleno.www.room;

import java.util.List;

public interface UsersDAO {

    /**
     * phoneNumber is the primary key of the users table; null when no row has this phone.
     */
    Users getUserWithId(String phoneNumber);

    void updateUsers(Users users);

    void insert(Users... users);

    /**
     * The first account of this type; type 1 is the test panel.
     */
    Users getUserType(int type);

    List<Users> getUsers();

    void deleteById(String phoneNumber);
}
