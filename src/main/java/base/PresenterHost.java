package base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlinx.coroutines.CoroutineScope;

/**
 * What a presenter's screen offers it, found from the context of the presenter's view. Floating
 * windows have the application context, so the activity is looked up only when asked for.
 */
public class PresenterHost {
    private final Context context;

    public PresenterHost(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Resources resources() {
        return context.getResources();
    }

    private FragmentActivity activity() {
        Context c = context;
        while (!(c instanceof FragmentActivity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return (FragmentActivity) c;
    }

    public LifecycleOwner lifecycleOwner() {
        return activity();
    }

    public <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        return new ViewModelProvider(activity()).get(modelClass);
    }

    public <T extends ViewModel> T viewModel(Class<T> modelClass) {
        return getViewModel(modelClass);
    }

    public CoroutineScope scope() {
        return LifecycleOwnerKt.getLifecycleScope(activity());
    }
}
