/*
 * Declares the tab database, whose subclasses must supply the TabDao.
 */
package threads.thor.core.tabs;

import dao.TabDao;

import y0.n_2;

public abstract class TabsDatabase extends n_2 {
    public abstract TabDao getTabDao();

}
