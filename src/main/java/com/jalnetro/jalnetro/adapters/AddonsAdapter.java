/*
 * Presents a dish's addon groups as one flat RecyclerView list and records the customer's choices
 * on new bean objects built from the caller's groups. A group where only one option may be picked
 * collapses into a single spinner row, while other groups show one switch row per item, and
 * getAddonCategoryAndIndex maps each flat row back to its group and item. A price level index,
 * either passed in or read from a price-level-one group, decides which price every item shows;
 * picking in a price-level-one spinner changes it and reports it through AddonInterface. Spinner
 * rows are also registered in the application-wide mSpinnerSelected list so that unanswered
 * spinners can be opened once the row at mSpinnerItemsCount is bound, and callers read results
 * back with getSelectedAddons or getAddons.
 */
package com.jalnetro.jalnetro.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.SpinnerSelected;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddonsAdapter extends RecyclerView.Adapter<AddonsAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * New MenuAddonBean objects built from the caller's beans and then sorted; choices made in the
     * list are recorded on these.
     */
    private final List<MenuAddonBean> mAddons;
    /**
     * True when at least one group is price-level-one; it makes getSelectedAddons and getAddons
     * rewrite chosen items' prices at mPriceLevelPosition.
     */
    private boolean mIsPriceLevelOne = false;
    private AddonInterface mFeedBack;
    /**
     * Index handed to getPrice for every shown and returned price; stays -1 if none was passed and
     * no price-level-one group has items.
     */
    private int mPriceLevelPosition = -1;
    /**
     * Starts at -1 and is raised once per select-one group, so it ends at that count minus one,
     * e.g. 0 for a single spinner group; onBindViewHolder compares it with the row position.
     */
    private int mSpinnerItemsCount;

    /**
     * Callback to the host, given the new price level index when a price-level-one spinner picks
     * an item or reports nothing selected.
     */
    public interface AddonInterface {
        void updateAddons(int pricePosition);
    }

    /**
     * Its view fields are looked up once in onCreateViewHolder and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView price;
        public TextView name;
        public View addonNameLt;
        public Spinner spinner;
        public SwitchCompat switcher;
        public View separator;

        public ViewHolder(final View view) {
            super(view);
        }
    }

    /**
     * A pricePosition of -1 means no level is known yet, letting a price-level-one group supply
     * it.
     */
    public AddonsAdapter(final Context context, final List<MenuAddonBean> addonsBeans, AddonInterface feedBack, int pricePosition) {
        mContext = context;
        mAddons = new ArrayList<>();
        mSpinnerItemsCount = -1;
        mPriceLevelPosition = pricePosition;
        for (MenuAddonBean addonsBean : addonsBeans) {
            final MenuAddonBean menuAddonBean = new MenuAddonBean(addonsBean);
            mAddons.add(menuAddonBean);
            // A select-one group with no choice yet gets its first item preselected, so the
            // spinner and getSelectedAddons both have a value from the start.
            if (menuAddonBean.getIsSelectOne() && !menuAddonBean.getMenuAddonItems().isEmpty() && !isMenuItemChecked(menuAddonBean.getMenuAddonItems())) {
                menuAddonBean.getMenuAddonItems().get(0).setChoosed(true);
            }
            if (menuAddonBean.getIsSelectOne()) {
                mSpinnerItemsCount++;
            }
            // Each later price-level-one group with items overwrites the position taken from an
            // earlier one.
            if (menuAddonBean.isPriceLevelOne()) {
                mIsPriceLevelOne = true;
                if (pricePosition == -1 && !menuAddonBean.getMenuAddonItems().isEmpty()) {
                    // orderBy appears to count from 1, so an orderBy of 3 gives price level index
                    // 2. A price-level-one group with no items leaves the position unknown.
                    mPriceLevelPosition = menuAddonBean.getMenuAddonItems().get(0).getOrderBy() - 1;
                }
            }
        }

        mFeedBack = feedBack;
        // Sorting runs after the loop, so row order follows MenuAddonBean's comparison rather than
        // the input order.
        Collections.sort(mAddons);
    }

    /**
     * Reports whether any item is already marked chosen; an empty list gives false.
     */
    private boolean isMenuItemChecked(final List<MenuAddonBean.MenuAddonItem> items) {
        for (MenuAddonBean.MenuAddonItem item : items) {
            if (item.isChoosed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks every group in display order and returns copies of the chosen items, so the price set
     * on a result leaves the adapter's item alone.
     */
    public List<MenuAddonBean.MenuAddonItem> getSelectedAddons() {
        final List<MenuAddonBean.MenuAddonItem> res = new ArrayList<>();
        for (MenuAddonBean mab : mAddons) {
            for (MenuAddonBean.MenuAddonItem mabi : mab.getMenuAddonItems()) {
                if (mabi.isChoosed()) {
                    MenuAddonBean.MenuAddonItem addon = mabi.copy();
                    res.add(addon);
                    if(mIsPriceLevelOne) {
                        // The copy's price becomes its price at the current level, e.g. level 2
                        // after a spinner item with orderBy 3 was picked.
                        addon.setPrice(addon.getPrice(mPriceLevelPosition));
                    }
                }
            }
        }
        return res;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The inflater is cloned into a themed context so views in item_addon, including the
        // SwitchCompat, take Theme_SwitcherTheme.
        Context contextThemeWrapper = new ContextThemeWrapper(mContext, R.style.Theme_SwitcherTheme);
        final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LayoutInflater infl = layoutInflater.cloneInContext(contextThemeWrapper);
        final View v = infl.inflate(R.layout.item_addon, parent, false);
        final ViewHolder vh = new ViewHolder(v);
        vh.title = (TextView) v.findViewById(R.id.addon_header_tv);
        vh.name = (TextView) v.findViewById(R.id.addon_name_title_tv);
        vh.addonNameLt = v.findViewById(R.id.addon_name_lt);
        vh.price = (TextView) v.findViewById(R.id.addon_name_price_tv);
        vh.switcher = (SwitchCompat) v.findViewById(R.id.addon_name_switch);
        vh.separator = v.findViewById(R.id.addon_item_separator);
        vh.spinner = (Spinner) v.findViewById(R.id.addon_spinner);

        vh.title.setTypeface(IWaiterFonts.get(mContext).getDaxCompactRegular());
        vh.name.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
        vh.price.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Converts the flat row into a group index and an item index within it; a select-one group
        // always yields item index 0.
        final Pair<Integer, Integer> catAndPos = getAddonCategoryAndIndex(position);
        final int cat = catAndPos.first;
        final int pos = catAndPos.second;
        final MenuAddonBean addon = mAddons.get(cat);
        final List<MenuAddonBean.MenuAddonItem> addonItems = addon.getMenuAddonItems();
        final MenuAddonBean.MenuAddonItem addonItem;
        // An empty group has no item to show, which sends the row to the branch that hides it.
        if(addonItems != null && addonItems.size() > 0) {
            addonItem = addonItems.get(pos);
        } else {
            addonItem = null;
        }
        if(addonItem != null && (!addonItem.isSelectOne() || addonItems.size() != 0)){
            // Only a group's first row carries the header title and separator, so the group reads
            // as one block.
            if(pos == 0) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(addon.getTitle());
                holder.separator.setVisibility(View.VISIBLE);
            }
            else {
                holder.title.setVisibility(View.GONE);
                holder.separator.setVisibility(View.GONE);
            }

            // Select-one groups become a spinner holding all their items; other rows get a switch
            // for their single item.
            if(addon.getIsSelectOne() && addonItems.size() > 0) {
                initSpinner(holder, addonItems, addon.isPriceLevelOne(), addon.getTitle(), position);
            } else {
                initCheckField(holder, addonItem);
            }

            // Once the row at mSpinnerItemsCount is bound the application flag is set, after which
            // initSpinner updates existing mSpinnerSelected entries instead of appending new ones.
            if(position == mSpinnerItemsCount)
                IWaiterApplication.getInstance().setPriceLvlOneSpinnedShowed(true);

            // once the last spinner is bound, open every spinner that has no user selection yet
            if(position == mSpinnerItemsCount && IWaiterApplication.getInstance().mSpinnerSelected.size()>0){
                // Walks entries from last to first, so the earliest registered spinner is clicked
                // last.
                for(int i=IWaiterApplication.getInstance().mSpinnerSelected.size()-1; i>=0;i--){
                    if(!IWaiterApplication.getInstance().mSpinnerSelected.get(i).isSelected())
                        IWaiterApplication.getInstance().mSpinnerSelected.get(i).getSpinner().performClick();
                }
            }


        } else {
            // A group without items still counts as one row in getItemCount, so its row is kept
            // but shows nothing.
            holder.title.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
            holder.addonNameLt.setVisibility(View.GONE);
            holder.spinner.setVisibility(View.GONE);
        }
    }

    private void initCheckField(final ViewHolder holder, final MenuAddonBean.MenuAddonItem addonItem) {
        holder.switcher.setVisibility(View.VISIBLE);
        holder.spinner.setVisibility(View.GONE);
        if(addonItem != null) {
            // The listener is removed before setChecked so restoring a recycled row does not fire
            // the previous item's listener and overwrite its choice.
            holder.switcher.setOnCheckedChangeListener(null);
            holder.switcher.setChecked(addonItem.isChoosed());
            holder.addonNameLt.setVisibility(View.VISIBLE);
            holder.name.setText(addonItem.getTitle());
            // The price is read at mPriceLevelPosition when the row is bound, so a level change
            // shows only after a rebind.
            final float price = addonItem.getPrice(mPriceLevelPosition);
            holder.price.setText(IWaiterApplication.getInstance().getRestaurantBean().getCurrency() + " " +  Util.priceToString(price));
            holder.switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The choice is written straight onto the item, which is where
                    // getSelectedAddons and getAddons read it.
                    addonItem.setChoosed(isChecked);
                    Bundle params = new Bundle();
                    params.putString("Select many", isChecked ? "Selected" : "Removed");
                    params.putString("Addon Name", addonItem.getTitle());
                    AnalyticsHelper.getInstance(mContext).logEvent("Addons Screen", params);
                }
            });
        } else {
            holder.switcher.setOnCheckedChangeListener(null);
            holder.addonNameLt.setVisibility(View.GONE);
        }
    }

    /**
     * positionItem is the flat row position and serves as the key for this spinner's
     * mSpinnerSelected entry.
     */
    private void initSpinner(final ViewHolder holder, final List<MenuAddonBean.MenuAddonItem> addonItems, final boolean isPriceLevelOne, final String addonName, final int positionItem) {
        holder.switcher.setOnCheckedChangeListener(null);
        // Finds the first chosen item; if none, item 0 is shown and marked chosen, e.g. a group of
        // three with nothing chosen stores its first option.
        int selectedItem = -1;
        for(int i=0; i<addonItems.size(); i++) {
            if(addonItems.get(i).isChoosed()) {
                selectedItem = i;
                break;
            }
        }
        if(selectedItem == -1) {
            selectedItem = 0;
            addonItems.get(0).setChoosed(true);
        }
        holder.spinner.setVisibility(View.VISIBLE);
        // The spinner adapter wraps the same item list, so the items marked here are the ones the
        // rest of the adapter reads.
        holder.spinner.setAdapter(new AddonsSpinnerAdapter(addonItems));
        holder.spinner.setSelection(selectedItem);
        holder.spinner.setPrompt(addonName);
        holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int count=0;
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // the first callback comes from the initial selection, not from the user
                if(count>=1) {
                    // Clearing every item before marking the picked one leaves exactly one chosen
                    // item in the group.
                    for (int idx = 0; idx < addonItems.size(); idx++) {
                        addonItems.get(idx).setChoosed(false);
                    }

                    final MenuAddonBean.MenuAddonItem item = addonItems.get(i);
                    item.setChoosed(true);
                    AnalyticsHelper.getInstance(mContext).logEvent("Addons Screen", "Select One", addonItems.get(i).getTitle());
                    MixpanelHelper.getInstance(mContext).logAddonChoiceEvent(addonItems.get(i).getTitle());
                    // Marks this spinner's registry entry as answered so the auto-open pass in
                    // onBindViewHolder skips it.
                    for (int d=0; d<=IWaiterApplication.getInstance().mSpinnerSelected.size()-1; d++){
                        SpinnerSelected spinner = IWaiterApplication.getInstance().mSpinnerSelected.get(d);
                        if (spinner.getSpinnerPosition()==positionItem)
                        spinner.setSelected(true);
                    }

                    // For a price-level-one group the new level is the picked item's orderBy minus
                    // one, e.g. orderBy 2 gives level 1, and the host is told so it can refresh
                    // prices.
                    if(isPriceLevelOne) {
                        mPriceLevelPosition = addonItems.get(i).getOrderBy()-1;
                        addonItems.get(i).setPricePosition(i);
                        mFeedBack.updateAddons(mPriceLevelPosition);
                    }
                }
                count++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected the level stays as it is but is still reported to the
                // host.
                if(isPriceLevelOne) {
                    mFeedBack.updateAddons(mPriceLevelPosition);
                }
            }
        });
        // Spinner rows hide the single-item name layout that switch rows use.
        holder.addonNameLt.setVisibility(View.GONE);
        // Before the flag is set each bind appends a new entry; afterwards the entry with this row
        // position gets its spinner reference replaced by the spinner now bound, since a rebind
        // may use a different holder.
        if(!IWaiterApplication.getInstance().isPriceLvlOneSpinnedShowed()){
            IWaiterApplication.getInstance().mSpinnerSelected.add(new SpinnerSelected().setSpinner(holder.spinner).setSpinnerPosition(positionItem));
        } else {
            for (int s = 0; s<IWaiterApplication.getInstance().mSpinnerSelected.size();s++) {
                if (positionItem == IWaiterApplication.getInstance().mSpinnerSelected.get(s).getSpinnerPosition()){
                    IWaiterApplication.getInstance().mSpinnerSelected.get(s).setSpinner(holder.spinner);
                }
            }
        }
    }


    /**
     * Supplies the spinner's rows for a select-one group, each with title and price and no switch.
     */
    private class AddonsSpinnerAdapter extends BaseAdapter {
        private final List<MenuAddonBean.MenuAddonItem> mAddonItems;

        public AddonsSpinnerAdapter(final List<MenuAddonBean.MenuAddonItem> addonItems) {
            mAddonItems = addonItems;
        }

        @Override
        public int getCount() {
            return mAddonItems.size();
        }

        @Override
        public Object getItem(final int position) {
            return mAddonItems.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Every item reports id 0; selections are tracked by position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final MenuAddonBean.MenuAddonItem item = mAddonItems.get(position);
            final LayoutInflater layoutInflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new view is inflated on every call and convertView is not reused; BaseAdapter also
            // uses this view for the dropdown list.
            final View v = layoutInflater.inflate(R.layout.item_addon_name, parent, false);
            TextView title = (TextView) v.findViewById(R.id.addon_name_title_tv);
            TextView price = (TextView) v.findViewById(R.id.addon_name_price_tv);
            View switcher = v.findViewById(R.id.addon_name_switch);
            title.setText(item.getTitle());
            // The price uses the adapter's mPriceLevelPosition at the moment the view is created.
            float itemPrice = item.getPrice(mPriceLevelPosition);
            price.setText(IWaiterApplication.getInstance().getRestaurantBean().getCurrency() + " " + Util.priceToString(itemPrice));
            title.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
            price.setTypeface(IWaiterFonts.get(mContext).getDaxCompactMedium());
            switcher.setVisibility(View.GONE);
            v.setBackgroundResource(R.drawable.custom_grey_selector);

            return v;
        }
    }

    @Override
    public int getItemCount() {
        // Must agree with getAddonCategoryAndIndex: one row per select-one group, otherwise one
        // per item with at least one for an empty group. A select-one group, a group of three and
        // an empty group give 1 + 3 + 1 = 5.
        int res = 0;
        for (MenuAddonBean mab : mAddons) {
            if(mab.getIsSelectOne()) {
                res++;
            } else {
                res += Math.max(1, mab.getMenuAddonItems().size());
            }
        }
        return res;
    }

    /**
     * Subtracts each group's row count from pos until pos falls inside a group; with the groups
     * above, pos 3 drops to 2 after the first group and lands in the second group at index 2.
     */
    private Pair<Integer, Integer> getAddonCategoryAndIndex(int pos) {
        int cat = 0;
        int idx = 0;
        for (int i = 0; i<mAddons.size(); i++) {
            final MenuAddonBean addon = mAddons.get(i);
            final int nListItems;
            if(addon.getIsSelectOne()) {
                nListItems = 1;
            } else {
                nListItems = Math.max(addon.getMenuAddonItems().size(), 1);
            }
            if(pos - nListItems < 0) {
                cat = i;
                idx = pos;
                break;
            } else {
                pos -= nListItems;
            }
        }
        // A position past the last row leaves the defaults and returns group 0, item 0.
        return new Pair<>(cat, idx);
    }

    /**
     * Unlike getSelectedAddons, this writes level prices into the adapter's own chosen items and
     * returns the internal list itself, so a caller's changes to it reach what the adapter shows.
     */
    public List<MenuAddonBean> getAddons(){
        for (MenuAddonBean menuAddonBean : mAddons) {
            for (MenuAddonBean.MenuAddonItem menuAddonItemBean : menuAddonBean.getMenuAddonItems()){
                if(menuAddonItemBean.isChoosed() && mIsPriceLevelOne) {
                    menuAddonItemBean.setPrice(menuAddonItemBean.getPrice(mPriceLevelPosition));
                }
            }
        }
        return mAddons;
    }

    /**
     * Stays -1 if no level was passed in, read from a group or picked.
     */
    public int getPriceLevelPosition() {
        return mPriceLevelPosition;
    }
}
