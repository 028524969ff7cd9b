/*
 * Holds one favorite's URI string, set in the constructor and read through getUri().
 */
package com.renralio.artgallery;

public class FavoriteData {

    private String fav_uri;

    public FavoriteData(String uri) {

        fav_uri = uri;
    }

    public String getUri() {

        return fav_uri;
    }
}
