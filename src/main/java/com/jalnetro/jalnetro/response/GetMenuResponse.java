package com.jalnetro.jalnetro.response;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalnetro.jalnetro.beans.MenuAddonBean;
import com.jalnetro.jalnetro.beans.MenuCategoryBean;
import com.jalnetro.jalnetro.beans.MenuItemBean;
import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A restaurant's menu (request type 1): a JSON array of categories whose keys are the field names
 * of MenuCategoryBean, MenuItemBean and MenuAddonBean with its MenuAddonItem. Any other reply is
 * an error.
 */
public class GetMenuResponse extends ServerResponse {

    /**
     * Null until an array parses. It stays null after an error, because fromJson throws before the
     * field is assigned.
     */
    private ArrayList<MenuCategoryBean> mMenuCategories;

    @Override
    public void parse(String string) {
        mHasError = true;
    }

    @Override
    public void parse(JSONArray jsonArray) {
        try {
            // The array is turned back into text because Gson reads JSON text, not org.json
            // objects.
            mMenuCategories = new Gson().fromJson(jsonArray.toString(),
                    new TypeToken<ArrayList<MenuCategoryBean>>() {}.getType());
        } catch (JsonSyntaxException e) {
            mHasError = true;
            return;
        }
        // The add-on groups of each category and of each of its dishes are both rebuilt.
        for (MenuCategoryBean category : mMenuCategories) {
            putItemsInGroups(category.getMenuAddonBeans());
            for (MenuItemBean item : category.getMenuItems()) {
                putItemsInGroups(item.getAddons());
            }
        }
    }

    @Override
    public void parse(JSONObject jsonObject) {
        mHasError = true;
    }

    /**
     * Gson builds each add-on item without its group, which the item reads for its prices and
     * select-one flag. So each item is rebuilt inside its group, with the base price position -1
     * that a new item starts with. A null list of groups is left as it is.
     */
    private static void putItemsInGroups(List<MenuAddonBean> groups) {
        if (groups == null) {
            return;
        }
        for (MenuAddonBean group : groups) {
            List<MenuAddonBean.MenuAddonItem> items = group.getMenuAddonItems();
            for (int i = 0; i < items.size(); i++) {
                MenuAddonBean.MenuAddonItem item = group.new MenuAddonItem(items.get(i));
                item.setPricePosition(-1);
                // set replaces each item in place, keeping the list and its order.
                items.set(i, item);
            }
        }
    }

    /**
     * Null after an error reply, so check hasError first.
     */
    public ArrayList<MenuCategoryBean> getmMenuCategories() {
        return mMenuCategories;
    }
}
