package mvp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import base.BasePresenter;
import base.PresenterHost;
import model.ItemModel;

/**
 * A row's holder: binds one model to every presenter added to it. A bound row is unbound before
 * it is bound again.
 */
public class AdLoader extends RecyclerView.ViewHolder {
    private final List<BasePresenter> presenters = new ArrayList<>();
    private PresenterHost host;
    private boolean bound;

    public AdLoader(View root) {
        super(root);
    }

    public AdLoader addPresenter(BasePresenter presenter) {
        if (host == null) host = new PresenterHost(itemView.getContext());
        presenter.attach(itemView, host);
        presenters.add(presenter);
        return this;
    }

    public void load(ItemModel model) {
        unbind();
        for (BasePresenter presenter : presenters) {
            presenter.dispatchBind(model);
        }
        bound = true;
    }

    public void bind(ItemModel model) {
        load(model);
    }

    public void unbind() {
        if (!bound) return;
        bound = false;
        for (BasePresenter presenter : presenters) {
            presenter.dispatchUnbind();
        }
    }

    /** Ad stand-in: no ad is ever loaded into the row. */
    public AdLoader attach(Object adContext) {
        return this;
    }
}
