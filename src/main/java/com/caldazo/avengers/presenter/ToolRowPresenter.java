package com.caldazo.avengers.presenter;

import base.BasePresenter;
import model.ItemModel;
import v1.IdRes;

/**
 * Tools tab row (types 1071 to 1074): data is the title, extra the description and param the
 * icon. There is no screen to open, so the row takes no click.
 */
public class ToolRowPresenter extends BasePresenter {

    @Override
    protected void bind(ItemModel model) {
        finder.find(IdRes.itemIcon).setImageResId((Integer) model.param);
        finder.find(IdRes.itemTitle).setTextRes((Integer) model.data);
        finder.find(IdRes.itemContent).setTextRes((Integer) model.extra);
    }
}
