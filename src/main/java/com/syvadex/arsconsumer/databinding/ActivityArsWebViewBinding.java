/*
 * Gives the activity typed access to the layout's progress bar and SecureWebView, found by id when
 * DataBinderMapperImpl builds the binding, and holds the view model; each binding hook reports no
 * pending work.
 */
package com.syvadex.arsconsumer.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syvadex.arsconsumer.R;
import com.syvadex.arsconsumer.webkit.ARSWebViewViewModel;
import com.syvadex.arsconsumer.webkit.SecureWebView;

/**
 * Written by hand in place of the data-binding compiler's output for activity_ars_web_view: its
 * views and the view model variable. The layout has no binding expressions, so nothing executes.
 */
public class ActivityArsWebViewBinding extends ViewDataBinding {
    public final ProgressBar progressLayout;
    public final SecureWebView webView;
    private ARSWebViewViewModel mViewModel;

    public ActivityArsWebViewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        progressLayout = root.findViewById(R.id.progressLayout);
        webView = root.findViewById(R.id.webView);
        // Stores this binding in the root's tag, which is how DataBindingUtil.getBinding on the
        // root finds it again, as the activity test does with the web view's parent.
        setRootTag(root);
    }

    public ARSWebViewViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * A plain field write: setVariable returns false for every id, so only this setter stores the
     * view model.
     */
    public void setViewModel(ARSWebViewViewModel viewModel) {
        mViewModel = viewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
