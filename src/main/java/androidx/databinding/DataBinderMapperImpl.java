package androidx.databinding;

import android.view.View;

import com.syvadex.arsconsumer.R;
import com.syvadex.arsconsumer.databinding.ActivityArsWebViewBinding;

/**
 * Written by hand in place of the data-binding compiler's output, which DataBindingUtil creates:
 * maps the app's one bound layout to its binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Only activity_ars_web_view maps to a binding; every other layout id gives null.
        return layoutId == R.layout.activity_ars_web_view ? new ActivityArsWebViewBinding(component, view) : null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Layouts with several root views never get a binding here.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Every tag answers 0, so no layout is found by tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
