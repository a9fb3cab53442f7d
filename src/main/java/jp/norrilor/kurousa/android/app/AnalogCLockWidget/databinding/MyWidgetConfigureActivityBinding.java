/*
 * Holds the root view inflated from layout my_widget_configure_activity. The private constructor
 * leaves inflate as the only way to build one. It inflates with no parent and false, so the view
 * comes back unattached, and getRoot returns that same view.
 */
package jp.norrilor.kurousa.android.app.AnalogCLockWidget.databinding;

import android.view.LayoutInflater;
import android.view.View;

import jp.norrilor.kurousa.android.app.AnalogCLockWidget.R;

/**
 * The view binding of layout my_widget_configure_activity.
 */
public final class MyWidgetConfigureActivityBinding {

    private final View rootView;

    private MyWidgetConfigureActivityBinding(View rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return rootView;
    }

    public static MyWidgetConfigureActivityBinding inflate(LayoutInflater inflater) {
        return new MyWidgetConfigureActivityBinding(
                inflater.inflate(R.layout.my_widget_configure_activity, null, false));
    }
}
