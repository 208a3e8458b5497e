package tech.welvirix.thor.data;

import unnamed.cl1;
import unnamed.ji;

/**
 * Database that exposes only the bookmark DAO, supplied by Bookmarks_Impl.
 */
public abstract class Bookmarks extends cl1 {

    public abstract ji getBookmarkDao();
}
