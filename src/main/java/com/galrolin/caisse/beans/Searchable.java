/*
 * Contract for anything that exposes a name to search by.
 */
package com.galrolin.caisse.beans;

public interface Searchable {

    String getName();
}
