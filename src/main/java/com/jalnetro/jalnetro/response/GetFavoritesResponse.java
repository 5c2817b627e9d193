package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's favourite dishes (request type 8). The reply is a JSON array with one
 * object per favourite, each a menu dish with the add-ons chosen for it:
 * [{"restaurantMenuItemId": 12, "restaurantMenuCategoryId": 3, "title": "Pizza",
 * "description": "Tomato, cheese", "addonIds": [5, 7]}]
 * (ids as in the menu; "addonIds" are restaurantMenuAddonItemIds, maybe none). All favourites go
 * into one category, the one the favourites list shows. Any other reply is an error.
 */
public class GetFavoritesResponse extends ServerResponse {

    /**
     * Stays empty after an error reply.
     */
    private ArrayList<MenuCategoryBean> mMyFavouritesDishesList = new ArrayList<>();

    @Override
    public void parse(String string) {
        mHasError = true;
    }

    @Override
    public void parse(JSONArray jsonArray) {
        ArrayList<MenuItemBean> dishes = new ArrayList<>();
        try {
            // Every key, "addonIds" included, must be present, though an empty [] is allowed. One
            // bad entry fails the whole reply: the error flag is set and no category is added.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                MenuItemBean dish = new MenuItemBean();
                dish.setRestaurantMenuItemId(json.getLong("restaurantMenuItemId"));
                dish.setRestaurantMenuCategoryId(json.getLong("restaurantMenuCategoryId"));
                dish.setTitle(json.getString("title"));
                dish.setDescription(json.getString("description"));

                // Id-only add-ons: the list adapter swaps them for the menu's own add-on objects.
                JSONArray addonIds = json.getJSONArray("addonIds");
                List<MenuAddonBean.MenuAddonItem> addons = new ArrayList<>();
                for (int j = 0; j < addonIds.length(); j++) {
                    addons.add(new MenuAddonBean().newItemInstance(addonIds.getInt(j)));
                }
                // The chosen add-ons are kept as the dish's one ordered unit.
                dish.addItemWithAddon(1, addons);
                dishes.add(dish);
            }
        } catch (JSONException e) {
            mHasError = true;
            return;
        }
        // An empty array still yields one category with no dishes. After a good reply the list
        // always holds exactly one entry.
        MenuCategoryBean favourites = new MenuCategoryBean();
        favourites.setMenuItems(dishes);
        mMyFavouritesDishesList.add(favourites);
    }

    @Override
    public void parse(JSONObject jsonObject) {
        mHasError = true;
    }

    public ArrayList<MenuCategoryBean> getMyFavouritesDishesList() {
        return mMyFavouritesDishesList;
    }
}
