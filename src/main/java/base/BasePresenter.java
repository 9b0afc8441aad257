package base;

import android.view.View;

import com.caldazo.walkr.util.ViewFinder;

import model.ItemModel;

/**
 * Binds one row model to the views under a root. The same finder goes by several names.
 */
public abstract class BasePresenter {
    protected View rootView;
    protected ViewFinder finder;
    protected ViewFinder viewFinder;
    protected ViewFinder binder;
    protected ViewFinder contextProvider;
    private PresenterHost host;

    public void attach(View root, PresenterHost host) {
        this.rootView = root;
        this.finder = new ViewFinder(root);
        this.viewFinder = finder;
        this.binder = finder;
        this.contextProvider = finder;
        this.host = host;
    }

    public View getView() {
        return rootView;
    }

    public View getItemView() {
        return rootView;
    }

    public PresenterHost getHost() {
        return host;
    }

    /** Entry points for AdLoader, which lives in another package. */
    public final void dispatchBind(ItemModel model) {
        bind(model);
    }

    public final void dispatchUnbind() {
        unbind();
    }

    protected void bind(ItemModel model) {
        onBind(model);
    }

    protected void onBind(ItemModel model) {
    }

    protected void unbind() {
        onUnbind();
    }

    protected void onUnbind() {
    }
}
