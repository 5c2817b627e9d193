/*
 * Connects the views of a dish-selection layout to fields of a SelectDishesFragment, and
 * disconnects them again, as a ButterKnife Unbinder. The constructor looks up each view by id
 * inside the given root view and assigns it to the matching target field, checking both that it
 * exists and its class. unbind() later sets every one of those fields back to null and can be
 * called only once. The binding must be built after the layout is inflated and unbound before that
 * view hierarchy is dropped.
 */
package com.jalnetro.jalnetro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomTextView;

/**
 * Each instance serves one target. The target reference doubles as the "still bound" marker
 * checked in unbind().
 */
public class SelectDishesFragment_ViewBinding implements Unbinder{

    /**
     * Becomes null once unbind() has run.
     */
    private SelectDishesFragment target;

    /**
     * Must run on the UI thread. source is the inflated root. Each lookup throws if the id is
     * absent from source or the view has a different class, and the quoted field description is
     * included in the message. A single missing view aborts the whole binding, leaving any later
     * fields unset.
     */
    @UiThread
    public SelectDishesFragment_ViewBinding(SelectDishesFragment target, View source) {
        this.target = target;
        // Each assignment writes directly to a non-private field of the fragment, so renaming or
        // hiding any of these fields breaks this binding.
        target.mJumpToCategory = Utils.findRequiredViewAsType(source,
                R.id.select_dishes_jump_to_category, "field 'mJumpToCategory'", ImageButton.class);
        target.mMenuTv = Utils.findRequiredViewAsType(source,
                R.id.menu_fm_menu_tv, "field 'mMenuTv'", CustomTextView.class);
        target.mBasketIv = Utils.findRequiredViewAsType(source,
                R.id.select_dishes_shop_basket, "field 'mBasketIv'", ImageButton.class);
        target.mBasketLayout = Utils.findRequiredViewAsType(source,
                R.id.basket_layout, "field 'mBasketLayout'", RelativeLayout.class);
        target.mNumberOfItems = Utils.findRequiredViewAsType(source,
                R.id.select_dishes_number_of_items, "field 'mNumberOfItems'", TextView.class);
        target.mTotalPrice = Utils.findRequiredViewAsType(source,
                R.id.select_dishes_total_price, "field 'mTotalPrice'", TextView.class);
        // The string passed in only labels errors. It does not need to match the id name.
        target.mSpecialOfferSpecialOfferTv = Utils.findRequiredViewAsType(source,
                R.id.special_offer_special_offer_tv,
                "field 'mSpecialOfferSpecialOfferTv'", CustomTextView.class);
        target.specialOfferMessageTextView = Utils.findRequiredViewAsType(source,
                R.id.special_offer_message_tv, "field 'specialOfferMessageTextView'", CustomTextView.class);
        target.discountMassages1 = Utils.findRequiredViewAsType(source,
                R.id.discount_massage1, "field 'discountMassages1'", CustomTextView.class);
        target.mDiscountMassageRl = Utils.findRequiredViewAsType(source,
                R.id.restaurant_menu_discount_message, "field 'mDiscountMassageRl'",
                RelativeLayout.class);
        target.specialOfferRelativeLayout = Utils.findRequiredViewAsType(source,
                R.id.select_dishes_special_offers_layout,
                "field 'specialOfferRelativeLayout'", RelativeLayout.class);
        target.mDiscountSpecialOffersLayout = Utils.findRequiredViewAsType(source,
                R.id.discount_special_offers_layout,
                "field 'mDiscountSpecialOffersLayout'", FrameLayout.class);
        target.searchItemEt = Utils.findRequiredViewAsType(source,
                R.id.search_menu_et, "field 'searchItemEt'", EditText.class);
        target.clearSearchField = Utils.findRequiredViewAsType(source,
                R.id.select_dishes_clear_button, "field 'clearSearchField'", ImageButton.class);
        target.mSelectDishesFrameLayout = Utils.findRequiredViewAsType(source,
                R.id.select_dishes_frame_layout, "field 'mSelectDishesFrameLayout'",
                FrameLayout.class);
        // The menu categories field is a RecyclerView, even though its id ends in "_lv".
        target.mMenuCategoriesRv = Utils.findRequiredViewAsType(source,
                R.id.menu_categories_lv, "field 'mMenuCategoriesRv'", RecyclerView.class);
        target.mSelectDishesMenuCategoryLv = Utils.findRequiredViewAsType(source,
                R.id.select_dishes_menu_category_lv, "field 'mSelectDishesMenuCategoryLv'",
                ListView.class);
        // Bound with findRequiredView, not the typed variant, so the field receives a plain View
        // with no class check.
        target.mBottomCategoryListViewDivider = Utils.findRequiredView(source,
                R.id.bottom_category_list_view_divider, "field 'mBottomCategoryListViewDivider'");
        target.shoppingBasketFAB = Utils.findRequiredViewAsType(source,
                R.id.select_dishes_shopping_basket_fab,
                "field 'shoppingBasketFAB'", FloatingActionButton.class);
        target.mMenuAddonsLv = Utils.findRequiredViewAsType(source,
                R.id.menu_addons_lv, "field 'mMenuAddonsLv'", RecyclerView.class);
        target.mAddToOrderBtn = Utils.findRequiredViewAsType(source,
                R.id.menu_add_addons_btn, "field 'mAddToOrderBtn'", CustomButton.class);
        target.mSelectDishesAddonsLl = Utils.findRequiredViewAsType(source,
                R.id.select_dishes_addons_lt, "field 'mSelectDishesAddonsLl'", LinearLayout.class);
        // Like the divider above, this field takes the view untyped. Any view class under this id
        // is accepted.
        target.dividerView = Utils.findRequiredView(source,
                R.id.surface_view_select_dishes_fragment, "field 'dividerView'");
        target.mEmptyView = Utils.findRequiredViewAsType(source,
                R.id.empty_view, "field 'mEmptyView'", LinearLayout.class);
        target.mReorderBtn = Utils.findRequiredViewAsType(source,
                R.id.reorder_btn, "field 'mReorderBtn'", CustomButton.class);
        // The last binding. unbind() clears the same fields in the same order, and any field added
        // here also needs a null assignment there.
        target.mJumpThroughCategoryLl = Utils.findRequiredViewAsType(source,
                R.id.jump_through_category_ll, "field 'mJumpThroughCategoryLl'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // The target is copied to a local so the field can be nulled before the views are cleared.
        SelectDishesFragment target = this.target;
        // A second call fails fast instead of silently doing nothing, which exposes a double
        // unbind in the fragment's lifecycle code.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each reference keeps the fragment from holding on to a destroyed view hierarchy.
        // Any code that touches these fields after unbind() will get null.
        target.mJumpToCategory = null;
        target.mMenuTv = null;
        target.mBasketIv = null;
        target.mBasketLayout = null;
        target.mNumberOfItems = null;
        target.mTotalPrice = null;
        target.mSpecialOfferSpecialOfferTv = null;
        target.specialOfferMessageTextView = null;
        target.discountMassages1 = null;
        target.mDiscountMassageRl = null;
        target.specialOfferRelativeLayout = null;
        target.mDiscountSpecialOffersLayout = null;
        target.searchItemEt = null;
        target.clearSearchField = null;
        target.mSelectDishesFrameLayout = null;
        target.mMenuCategoriesRv = null;
        target.mSelectDishesMenuCategoryLv = null;
        // This and dividerView below are the two untyped View fields. They are cleared like the
        // rest.
        target.mBottomCategoryListViewDivider = null;
        target.shoppingBasketFAB = null;
        target.mMenuAddonsLv = null;
        target.mAddToOrderBtn = null;
        target.mSelectDishesAddonsLl = null;
        target.dividerView = null;
        target.mEmptyView = null;
        target.mReorderBtn = null;
        // Clears the last field bound in the constructor. After this, the fragment holds none of
        // the bound views.
        target.mJumpThroughCategoryLl = null;
    }
}
