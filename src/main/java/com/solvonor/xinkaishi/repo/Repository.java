/*
 * Common contract for in-memory repositories whose cached state can be reset by clear.
 */
package com.solvonor.xinkaishi.repo;

public interface Repository {
    void clear();
}
