package android.databinding;

import android.view.View;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.databinding.DeliveryAreasListItemBinding;
import com.jalnetro.jalnetro.databinding.FragmentDeliveryAreasBinding;

/**
 * Written by hand in place of the mapper a Gradle data-binding build generates: DataBindingUtil
 * asks it for the binding class of each data-binding layout of the app.
 */
class DataBinderMapper {

    final static int TARGET_MIN_SDK = 16;

    /**
     * BR names by id, in the order of com.jalnetro.jalnetro.BR.
     */
    private static final String[] BR_NAMES = {"_all", "isPostcodeEmpty", "item", "validator", "viewModel", "viewmodel"};

    /**
     * Only the app's two data-binding layouts map to a binding; any other layout id gives null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.fragment_delivery_areas:
                return new FragmentDeliveryAreasBinding(bindingComponent, view);
            case R.layout.delivery_areas_list_item:
                return new DeliveryAreasListItemBinding(bindingComponent, view);
        }
        return null;
    }

    /**
     * Only layouts with a merge root bind several views; the app has none.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * The app's layouts are plain XML without the "layout/<name>_0" root tags a data-binding
     * build adds, so no tag names a layout.
     */
    int getLayoutId(String tag) {
        return 0;
    }

    /**
     * Ids 0 to 5 give the names in BR order, so 2 gives "item". An id outside that range, such as
     * -1 or 6, gives null.
     */
    String convertBrIdToString(int id) {
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
