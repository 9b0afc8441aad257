package com.caldazo.walkr.presenter;

import android.view.ViewGroup;

import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.theme.ThemeInfo;

/**
 * Ad stand-in: loads no ad, so the container stays empty.
 */
public class AdPresenter {

    public AdPresenter(ViewGroup container) {
    }

    public void setInfo(ThemeInfo info) {
    }

    public void bind(MarvelModel model) {
    }
}
