/*
 * Receives mention feeds grouped under day keys, together with the ordered list of those keys.
 */
package com.belrazo.binder.ui.search;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface MentionsView extends MvpView{
    void setListItems(Map<Date, List<DecoratedFeed>> feeds, List<Date> groups);
}
